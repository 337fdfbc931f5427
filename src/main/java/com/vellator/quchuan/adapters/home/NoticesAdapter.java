/*
 * ListView adapter for notices. Each row shows the title, the creation day and the description of
 * the matching list element. It keeps the caller's list, so list changes show after a data
 * refresh. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.vellator.quchuan.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.entities.Notice;
import com.vellator.quchuan.tools.ToolDate;

import java.util.List;

public class NoticesAdapter extends BaseAdapter {

    private Context context;
    private List<Notice> notices;

    public NoticesAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when notices are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its views; a recycled row takes the holder
        // back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_notices, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_notice_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.des = (TextView) convertView.findViewById(R.id.txt_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(notices.get(position).getTitle());
        // Only the day is shown, so two notices from the same day show the same date text.
        viewHolder.time.setText(ToolDate.getDate(notices.get(position).getCreateTime()));
        viewHolder.des.setText(notices.get(position).getDescription());
        return convertView;
    }

    private static class ViewHolder {
        private TextView title, time, des;
    }
}

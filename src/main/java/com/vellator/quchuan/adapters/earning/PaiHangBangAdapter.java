/*
 * ListView adapter for a ranking list. Each row shows a 1-based rank taken from its position, the
 * nickname, and the point total converted by ToolUnit.remainPoint with the 元 suffix. It keeps the
 * caller's list itself, not a copy. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.vellator.quchuan.adapters.earning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.entities.PaiHangUser;
import com.vellator.quchuan.tools.ToolUnit;

import java.util.List;

public class PaiHangBangAdapter extends BaseAdapter {

    private Context context;
    private List<PaiHangUser> users;

    public PaiHangBangAdapter(Context context, List<PaiHangUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_pai_hang, parent, false);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.txt_pai_ming);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rank is position + 1, so the first element shows "1". Nothing here sorts, so the list
        // must already be in rank order.
        viewHolder.rank.setText(String.valueOf(position + 1));
        viewHolder.nickname.setText(users.get(position).getNickname());
        // The raw point value goes through remainPoint before 元 is appended.
        viewHolder.point.setText(ToolUnit.remainPoint(users.get(position).getPoint()) + "元");
        return convertView;
    }

    private static class ViewHolder {
        private TextView rank, nickname, point;
    }
}

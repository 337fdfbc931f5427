/*
 * Shows one row per Task in the exlistview_child_home layout, reading from the list it was given
 * rather than a copy. getView takes the task at the position and loads its icon through the shared
 * ImageLoader with the application's options2. It then fills in the title, subtitle, formatted
 * point values, remaining reads and participation count. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.vellator.quchuan.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.entities.Task;
import com.vellator.quchuan.tools.ToolUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotTaskAdapter extends BaseAdapter {

    private Context context;
    private List<Task> tasks;
    private int total;

    public HotTaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for a fresh row. A recycled
        // convertView already carries its holder as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.exlistview_child_home, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.imgHot = (TextView) convertView.findViewById(R.id.re_home);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.txt_subTitle);
            viewHolder.limitRead = (TextView) convertView.findViewById(R.id.txt_limit_read);
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
            viewHolder.total = (TextView) convertView.findViewById(R.id.txt_total);
            viewHolder.shareCount = (TextView) convertView.findViewById(R.id.txt_share_count);
            viewHolder.txtNew = (TextView) convertView.findViewById(R.id.guang_home);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(tasks.get(position).getIcon(), viewHolder.imageView, QcAppliction.options2);
        viewHolder.title.setText(tasks.get(position).getTitle());
        viewHolder.subTitle.setText(tasks.get(position).getSubTitle());
        viewHolder.point.setText(ToolUnit.remainPoint(tasks.get(position).getPoint()));
        viewHolder.total.setText(ToolUnit.remainPoint(tasks.get(position).getTotalPoint()));
        // Remaining reads are limitRead minus readCount, floored at zero. A limit of 100 with 30
        // reads shows "剩余70次", and 120 reads show "剩余0次" instead of a negative count.
        viewHolder.limitRead.setText("剩余"+Math.max(0, tasks.get(position).getLimitRead()-tasks.get(position).getReadCount())+"次");
        // The participation figure is the raw readCount, so it can go past limitRead while the
        // remaining count shows zero.
        viewHolder.shareCount.setText(tasks.get(position).getReadCount()+"参与");
        return convertView;
    }

    private static class ViewHolder {
        private TextView title, subTitle, point, total, shareCount, txtNew, limitRead, imgHot;
        private ImageView imageView;
    }
}

/*
 * Lists Task items in the listview_task layout, with a bold title, a "¥"-prefixed point value,
 * remaining and used read counts, and the icon loaded by the shared ImageLoader. For each row,
 * getView works out how many reads remain. That count, together with the task's status code,
 * decides whether the row shows a green in-progress badge, a no-have image, or neither. A
 * ViewHolder stored in the view tag carries the looked-up views across recycling.
 */
package com.vellator.quchuan.adapters.home;

import android.content.Context;
import android.text.TextPaint;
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

public class TaskLobbyAdapter extends BaseAdapter {

    private List<Task> tasks;
    private Context context;


    public TaskLobbyAdapter(Context context, List<Task> tasks) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_task, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            // The fake-bold flag goes on the title's paint once, at inflation time. The paint
            // stays with the view, so recycled rows keep the bold without setting it again.
            TextPaint tp = viewHolder.title.getPaint();
            tp.setFakeBoldText(true);
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_task_point);
            viewHolder.limitCount = (TextView) convertView.findViewById(R.id.txt_limit_count);
            viewHolder.residue = (TextView) convertView.findViewById(R.id.txt_task_residue);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_task);
            viewHolder.noHave = (ImageView) convertView.findViewById(R.id.img_no_have);
            viewHolder.status = (TextView) convertView.findViewById(R.id.img_task_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(tasks.get(position).getIcon(), viewHolder.imageView, QcAppliction.options2);
        viewHolder.title.setText(tasks.get(position).getTitle());
        viewHolder.point.setText("¥"+ToolUnit.remainPoint(tasks.get(position).getPoint()));
        // Remaining reads drop to zero instead of going negative. A limit of 50 with 30 reads
        // gives 20, and with 60 reads gives 0.
        int count=tasks.get(position).getLimitRead()-tasks.get(position).getReadCount();
        if (count<0){
            count=0;
        }
        viewHolder.limitCount.setText(count+"");
        viewHolder.residue.setText(tasks.get(position).getReadCount()+"");

        // Both markers are hidden first because a recycled row may still show the previous task's
        // badge. As a result, a status other than 1, 2 or 3 with reads left shows neither marker.
        viewHolder.noHave.setVisibility(View.INVISIBLE);
        viewHolder.status.setVisibility(View.INVISIBLE);
        // Statuses 1 and 2 draw the same green "进行中" badge, but only while reads remain. For
        // example, status 1 with a limit of 50 and 50 reads gives a count of 0, fails both checks
        // and falls through to the no-have image.
        if (tasks.get(position).getStatus() == 1&& count != 0) {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setBackgroundResource(R.drawable.rect_green);
            viewHolder.status.setText("进行中");
        } else if (tasks.get(position).getStatus() == 2&& count != 0) {
            viewHolder.status.setBackgroundResource(R.drawable.rect_green);
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setText("进行中");
        } else if (tasks.get(position).getStatus() == 3||count==0) {
            viewHolder.noHave.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView title, start, stop, point, limitCount, residue, status;
        private ImageView imageView;
        private ImageView noHave;
    }
}

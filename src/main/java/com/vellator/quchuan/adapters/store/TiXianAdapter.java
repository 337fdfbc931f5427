/*
 * ListView adapter for goods. Each row shows the goods icon, the title, and the point cost
 * converted by ToolUnit.remainPoint with the 元 suffix. It keeps the caller's list rather than a
 * copy. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.vellator.quchuan.adapters.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.entities.Goods;
import com.vellator.quchuan.tools.ToolUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TiXianAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> goodsList;

    public TiXianAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen once per new row; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_ti_xian, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // options2 caches like options but sets no loading or failure image.
        ImageLoader.getInstance().displayImage(goodsList.get(position).getIcon(), viewHolder.icon, QcAppliction.options2);
        viewHolder.title.setText(goodsList.get(position).getTitle());
        // The raw point cost goes through remainPoint before 元 is appended.
        viewHolder.point.setText(ToolUnit.remainPoint(goodsList.get(position).getPoint()) + "元");
        return convertView;
    }

    private static class ViewHolder {
        private TextView title, point;
        private ImageView icon;
    }
}

/*
 * ListView adapter for users who picked up a packet. Each row loads the avatar with the shared
 * default image options and shows a display name. It also shows the point value with 元 and the
 * pick time to the minute. Row views are reused through a ViewHolder kept in the tag.
 */
package com.vellator.quchuan.adapters.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.entities.PacketItems;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PacketUserAdapter extends BaseAdapter {

    private Context context;
    private List<PacketItems> items;

    public PacketUserAdapter(Context context, List<PacketItems> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and their child views cached in the holder; recycled rows skip
        // both steps.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_packet_user, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.point = (TextView) convertView.findViewById(R.id.txt_point);
            viewHolder.pickTime = (TextView) convertView.findViewById(R.id.txt_pick_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PacketItems item = items.get(position);
        // QcAppliction.options shows the launcher icon while the avatar loads or if it fails.
        // ImageLoader must already be initialised, which QcAppliction.onCreate does.
        ImageLoader.getInstance().displayImage(item.getHeadimg(), viewHolder.avatar, QcAppliction.options);
        // 未设置昵称时显示账号
        String name = item.getNickname();
        // Both an empty nickname and the literal text "null" count as unset. For example, nickname
        // "null" with account A shows A.
        viewHolder.nickname.setText(TextUtils.isEmpty(name) || "null".equals(name) ? item.getAccount() : name);
        viewHolder.point.setText(ToolUnit.remainPoint(item.getPoint()) + "元");
        // getDate3 formats to the minute, so two picks within the same minute show the same time.
        viewHolder.pickTime.setText(ToolDate.getDate3(item.getPickTime()));
        return convertView;
    }

    private static class ViewHolder {
        private TextView nickname, point, pickTime;
        private ImageView avatar;
    }
}

/*
 * Shows a user's exchange records in the listview_exchang_record layout, one row per
 * ExchangeRecord in the given list. Each row shows the title, a formatted creation time, the
 * points spent and the icon. It also decodes the params string into account and user-name lines,
 * or marks the record as a physical goods exchange. The status code picks the badge text and its
 * background drawable. A ViewHolder kept as the view tag carries the views across recycled rows.
 */
package com.vellator.quchuan.adapters.store;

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
import com.vellator.quchuan.entities.ExchangeRecord;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.tools.ToolUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {

    private List<ExchangeRecord> groups;
    private Context context;

    public ExchangeRecordAdapter(Context context, List<ExchangeRecord> groups) {
        this.context = context;
        this.groups = groups;
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_exchang_record, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.txt_createtime);
            viewHolder.needPoint = (TextView) convertView.findViewById(R.id.txt_point_need);
            viewHolder.zfNumber = (TextView) convertView.findViewById(R.id.txt_zf_number);
            viewHolder.zfName = (TextView) convertView.findViewById(R.id.txt_zf_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.status = (TextView) convertView.findViewById(R.id.img_no_have);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(groups.get(position).getTitle());
        // The timestamp is formatted by ToolDate.getDate5 and prefixed with a creation-time label.
        String timeString="创建时间："+ToolDate.getDate5(groups.get(position).getCreateTime());
        viewHolder.createTime.setText(timeString);
        // Params longer than three characters are read as colon-separated account details.
        // "acct:name" splits into ["acct","name"], giving account "acct" and user name "name". A
        // value with no colon, such as "abcde", gives one segment, so both lines show "abcde".
        if (groups.get(position).getParams().length()>3){
            String[] copyStrings=groups.get(position).getParams().split("\\:");
            // Only the last segment is checked: it becomes the user name, while the first segment
            // becomes the account.
            if (!TextUtils.isEmpty(copyStrings[copyStrings.length-1])){
                viewHolder.zfNumber.setVisibility(View.VISIBLE);
                viewHolder.zfNumber.setText("账号："+copyStrings[0]);
                viewHolder.zfName.setText("用户名："+copyStrings[copyStrings.length-1]);
            }
        }else {
            // Params of three characters or fewer mean a physical goods exchange. The account line
            // is hidden, and the name line carries the goods label instead.
            viewHolder.zfNumber.setVisibility(View.GONE);
            viewHolder.zfName.setText("实物商品兑换");
        }
        // Status 0 and 1 share the green background with different text, status 2 uses pink and
        // status 3 uses red. Codes outside 0 to 3 match no branch and leave the badge as it is.
        if (groups.get(position).getStatus() == 0) {
            viewHolder.status.setBackgroundResource(R.drawable.rect_green);
            viewHolder.status.setText("未处理");
        } else if (groups.get(position).getStatus() == 1) {
            viewHolder.status.setBackgroundResource(R.drawable.rect_green);
            viewHolder.status.setText("审核中");
        } else  if (groups.get(position).getStatus() == 2) {
            viewHolder.status.setBackgroundResource(R.drawable.rect_pink);
            viewHolder.status.setText("已处理");
        } else  if (groups.get(position).getStatus() == 3) {
            viewHolder.status.setBackgroundResource(R.drawable.rect_red_3);
            viewHolder.status.setText("异常订单");
        }

        // Points go through the same ToolUnit.remainPoint formatting that the task adapters use.
        viewHolder.needPoint.setText(ToolUnit.remainPoint(groups.get(position).getPoint()));
        // Universal Image Loader fetches the icon asynchronously with the application-wide
        // options2 and sets it on the row's ImageView when ready.
        ImageLoader.getInstance().displayImage(groups.get(position).getIcon(), viewHolder.icon, QcAppliction.options2);
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView needPoint, createTime, zfNumber, zfName;
        private ImageView icon;
        private TextView status;
    }
}

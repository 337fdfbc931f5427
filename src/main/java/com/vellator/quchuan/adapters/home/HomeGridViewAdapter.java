/*
 * Fills a grid with a fixed set of tiles, pairing each label in img_text with the drawable in imgs
 * at the same index. A cell inflates grid_item only once, and a GridViewHolder kept as the view's
 * tag lets recycled cells just rebind their icon and text.
 */
package com.vellator.quchuan.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellator.quchuan.R;

public class HomeGridViewAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * These labels run parallel to imgs. getCount follows this array's length, so imgs needs at
	 * least as many entries.
	 */
	public String[] img_text = { "任务大厅", "每日红包", "邀请好友","排行榜"};
	public int[] imgs = { R.mipmap.home_g1,R.mipmap.home_g2,R.mipmap.home_g3, R.mipmap.home_g4
	};
	
	public HomeGridViewAdapter(Context context) {
		this.mContext = context;
	}
	

	public int getCount() {
		return img_text.length;
	}


	/**
	 * Returns the position itself, boxed as an Integer, rather than a tile object. For the third
	 * tile this is 2.
	 */
	public Object getItem(int i) {
		return i;
	}


	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
			viewHolder=new GridViewHolder();
			viewHolder.txt_grid=(TextView) convertView.findViewById(R.id.txt_grid_item);
			viewHolder.img_grid=(ImageView) convertView.findViewById(R.id.img_grid_item);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(GridViewHolder) convertView.getTag();
		}
		viewHolder.img_grid.setImageResource(imgs[position]);
		viewHolder.txt_grid.setText(img_text[position]);
		return convertView;
	}
	
	class GridViewHolder {
		private TextView txt_grid;
		private ImageView img_grid;
	}
}

/*
 * Binds HomeItem rows to the home_item layout: the description, a fixed label picked by the item's
 * type, and a picture. getView shows the picture from the "image/" file cache when the file exists
 * and reads without error. Otherwise it starts a thread that calls
 * AndroidNetUtil.downloadFileOrLocation with handler h. When the reply arrives, h looks inside lv
 * for the view tagged with the reply's "imgurl" and sets the bitmap, so the tag set in getView is
 * what links a reply to its row.
 */
package com.cyvarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarel.R;
import com.cyvarel.entity.HomeItem;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class HomeAdapter extends BaseAdapter{
	
	private Context ac;
	public List<HomeItem> datas;
	/**
	 * Searched by tag when a download reply arrives, so it must contain the rows this adapter
	 * returns.
	 */
	public View lv;
	
	public HomeAdapter(Activity ac, List data,View v) {
		this.ac=ac;
		this.datas=data;
		this.lv=v;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(ac).inflate(R.layout.home_item, null);
		}
		ImageView iv=(ImageView)convertView.findViewById(R.id.item_image);
		TextView tv=(TextView)convertView.findViewById(R.id.item_title);
		TextView tn=(TextView)convertView.findViewById(R.id.item_name);
		
		tv.setText(datas.get(position).description);
		// The tag equals the src that the download reply carries as "imgurl". A recycled row gets
		// the new item's src, so a late reply for its old item matches nothing.
		iv.setTag(datas.get(position).src);
		String current_type=datas.get(position).type;
		// Types "1" to "6" set the label; any other type clears it.
		if("1".equals(current_type)){
			tn.setText("本刊推荐");
		}else if("2".equals(current_type)){
			tn.setText("必读新闻");
		}else if("3".equals(current_type)){
			tn.setText("案例研究");
		}else if("4".equals(current_type)){
			tn.setText("产业趋势");
		}else if("5".equals(current_type)){
			tn.setText("管理日志");
		}else if("6".equals(current_type)){
			tn.setText("圈子力量");
		}else{
			tn.setText("");
		}
		
		String imagename = FileUtils.converPathToName(datas.get(position).src);
		if(FileUtils.isFileExist("image/"+imagename )){
			try {
				iv.setImageBitmap(FileUtils.getImageSd(imagename));
				// Returning here keeps the download below from starting; an IOException falls
				// through to it instead.
				return convertView;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// not cached or unreadable: clear the row's earlier picture and download it
		iv.setImageBitmap(null);
		Thread t=new Thread(){
			public void run(){
				AndroidNetUtil.downloadFileOrLocation(datas.get(position).src, h);
			}
		};
		t.start();
		return convertView;
	}
	private Handler h=new Handler(){
		public void handleMessage(final Message msg) {
			View v=lv.findViewWithTag(msg.getData().getString("imgurl"));
			if(v!=null){
				ImageView iv = (ImageView)v;
				iv.setImageBitmap((Bitmap)msg.getData().getParcelableArrayList("value").get(0));
			}
		};
	};
}

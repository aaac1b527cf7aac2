/*
 * Binds Listitem rows to the listitem layout with a title, a description and a picture. A cached
 * file under "image/" is shown directly. Otherwise a thread calls AndroidNetUtil.downloadFile with
 * handler h, which finds the ImageView in lv whose tag equals the reply's "imgurl". addDatas and
 * deletedatas change the public datas list and then redraw through notifyDataSetChanged.
 */
package com.cyvarel.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarel.R;
import com.cyvarel.entity.Listitem;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class ListAdapter extends BaseAdapter {
	private Activity ac;
	public List<Listitem> datas;
	private ListView lv;
	public ListAdapter(Activity ac, List datas,ListView lv) {
		this.ac=ac;
		this.datas = datas;
		this.lv=lv;
	}
	public int getCount() {
		return datas.size();
	}
	public Object getItem(int position) {
		return datas.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * If the row's src is non-empty, the cached image under "image/" is used when present,
	 * otherwise the image is cleared and a download starts. If src is empty, the image is cleared.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		if(v==null){
			 v = LayoutInflater.from(ac).inflate(R.layout.listitem, null);
		}
		System.out.println(""+v);
		TextView title = (TextView) v.findViewById(R.id.item_title);
		TextView content = (TextView) v.findViewById(R.id.item_des);
		Listitem li=datas.get(position);
		content.setText(li.des);
		title.setText(li.title);
		
		final String icon = li.src;
		ImageView iv=(ImageView)v.findViewById(R.id.newsHead);
		// The tag always names this row's picture, so a late reply for the row's earlier item finds
		// no view.
		iv.setTag(icon);
		if(icon!=null&&icon.length()>0){
			String imagename=FileUtils.converPathToName(icon);
			
			if(FileUtils.isFileExist("image/"+imagename)){
				try {
					iv.setImageBitmap(FileUtils.getImageSd(imagename));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				iv.setImageBitmap(null);
				new Thread(new Runnable() {
					public void run(){
						AndroidNetUtil.downloadFile(icon, h);
					}
				}).start();
				// setWidth is in pixels; this width is applied only on the download path, not when
				// the image is cached or src is empty.
				content.setWidth(340);
			}
		}else{
			iv.setImageBitmap(null);
		}
		return v;
	}
	
	public void addDatas(List list){
		// A null list skips the append, but the adapter still notifies its views.
		if(datas!=null)
			datas.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public void deletedatas(){
		if(datas!=null)
			datas.clear();
		this.notifyDataSetChanged();
	}
	private Handler h = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			View v=lv.findViewWithTag(msg.getData().getString("imgurl"));
			if(v!=null){
				ImageView iv = (ImageView)v;
				// The reply's "value" list carries the bitmap as its first element. If no view
				// carries the url tag any more, the reply is dropped.
				iv.setImageBitmap((Bitmap)msg.getData().getParcelableArrayList("value").get(0));
			}
			
		}
	};
}

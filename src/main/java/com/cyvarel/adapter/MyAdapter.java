/*
 * Builds one gallery page per Page, each showing up to six Listitem slots plus a type icon. On
 * first inflation getView picks a layout and fills each slot. It stores one Views holder per slot
 * in a list kept as the page view's tag, and on recycling it reuses those holders instead of
 * searching the view tree again. Pictures come from the "image/" file cache or from a download
 * thread that reports to handler, which finds the ImageView in gallery g tagged with the reply's
 * "imgurl".
 */
package com.cyvarel.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvarel.MyGallery;
import com.cyvarel.R;
import com.cyvarel.TypesActivity;
import com.cyvarel.entity.Listitem;
import com.cyvarel.entity.Page;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyAdapter extends BaseAdapter{
	List<Page> items=new ArrayList<Page>();
	TypesActivity ac=null;
	MyGallery g=null;
	public int muoban=0;
	/**
	 * Slot view ids in fill order. Item i of a page goes into ids[i], so a page must hold at most
	 * six items.
	 */
	Integer[] ids=new Integer[]{R.id.item_content1,R.id.item_content2,R.id.item_content3,R.id.item_content4,R.id.item_content5,R.id.item_content6};
	Integer[] item5=new Integer[]{R.layout.item1,R.layout.item4,R.layout.item5};
	/**
	 * Maps page types "2", "3", "4" and "6" to the menu layout placed into the first page's scroll
	 * view.
	 */
	public Map<String, Integer> layout=new HashMap<String, Integer>();
	public MyAdapter(TypesActivity activity, List items,MyGallery g){
		this.ac=activity;
		this.g=g;
		this.items=items;
		
		layout.put("3", R.layout.menu_rw);
		layout.put("4", R.layout.menu_zh);
		layout.put("2", R.layout.menu_xh);
		layout.put("6", R.layout.menu_zl);
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	Handler handler=new Handler(){
		public void handleMessage(final Message msg) {
			View v=g.findViewWithTag(msg.getData().getString("imgurl"));
			if(v!=null){
				ImageView iv = (ImageView)v;
				iv.setImageBitmap((Bitmap)msg.getData().getParcelableArrayList("value").get(0));
			}
		};
	};
	/**
	 * Per-slot holder: the slot view and its child views, found once at inflation and reused when
	 * the page view is recycled.
	 */
	public static class Views{
		public View v=null;
		public ImageView iv=null;
		public TextView writer=null;
		public TextView des=null;
		public TextView title=null;
	}
	public View getView(int position, View v, ViewGroup vg) {
		Page page=items.get(position);
		final List<Listitem> li = page.items;
		int count = li.size();
		if(v==null){
			// Substring test on a fixed list: type "4" is found at index 4, while type "1" gives
			// -1. Only the page at position 0 gets the menu layout.
			if("2,3,4,6".indexOf(page.type)!=-1&&position==0){
				final View vv=LayoutInflater.from(ac).inflate(R.layout.item_main, null);
				v=vv;
				final ScrollView scv=(ScrollView)vv.findViewById(R.id.menu_contents);
				scv.removeAllViews();
				scv.addView(LayoutInflater.from(ac).inflate(layout.get(page.type), null));
			}else{
				// The layout follows the item count: 5 items inflate item5, 6 inflate item2, and
				// any other count inflates item3.
				switch (count) {
				case 5:
					v = LayoutInflater.from(ac).inflate(R.layout.item5, null);
					break;
				case 6:
					v = LayoutInflater.from(ac).inflate(R.layout.item2, null);
					break;
				default:
					v = LayoutInflater.from(ac).inflate(R.layout.item3, null);
					break;
				}
				if("1,5".indexOf(page.type)!=-1){
					v.findViewById(R.id.menubtn).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.options).setVisibility(View.VISIBLE);
				}
			}
			// Gallery.LayoutParams make the page fill the gallery in both directions.
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			List<Views> vs=new ArrayList<Views>();
			for (int i = 0; i < count; i++) {
				final Listitem item = li.get(i);
				Views views=new Views();
				View iv = v.findViewById(ids[i]);
				iv.setVisibility(View.VISIBLE);
				// The slot's tag is the Listitem itself; the handler looks up the string tags set
				// on the image view.
				iv.setTag(item);
				views.v=iv;
				views.iv=(ImageView)iv.findViewById(R.id.item_image);
				views.title=(TextView)iv.findViewById(R.id.item_text_title);
				views.title.setText(item.title);
				views.des=(TextView)iv.findViewById(R.id.item_text_des);
				views.des.setText(item.des);
				views.writer=(TextView)iv.findViewById(R.id.item_text_writer);
				views.writer.setText(item.author);
				vs.add(views);
				if(views.iv!=null){
					// Hidden by default and shown only for a non-empty src, so slots without a
					// picture take no space.
					views.iv.setVisibility(View.GONE);
					if(item.src!=null&&item.src.length()>0){
						views.iv.setVisibility(View.VISIBLE);
						views.iv.setTag(item.src);
						String imagename=FileUtils.converPathToName(item.src);
						if(FileUtils.isFileExist("image/"+imagename)){
							System.out.println(imagename);
							try {
								views.iv.setImageBitmap(FileUtils.getImageSd(imagename));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							Thread t=new Thread(){
								public void run(){
									AndroidNetUtil.downloadFileOrLocation(item.src, handler);
								}
							};
							t.start();
						}
					}
				}
			}
			v.setTag(vs);
		}else{
			// Relies on the recycled view having been built for a page with at least as many
			// items, since holders are read by index.
			List<Views> vs=(List<Views>) v.getTag();
			for (int i = 0; i < count; i++) {
				final Listitem item = li.get(i);
				Views views=vs.get(i);
				views.v.setTag(item);
				views.title.setText(item.title);
				views.des.setText(item.des);
				views.writer.setText(item.author);
				if(views.iv!=null){
					// as on the first fill: hidden unless the item has a picture
					views.iv.setVisibility(View.GONE);
					if(item.src!=null&&item.src.length()>0){
						views.iv.setVisibility(View.VISIBLE);
						views.iv.setTag(item.src);
						String imagename=FileUtils.converPathToName(item.src);
						if(FileUtils.isFileExist("image/"+imagename)){
							try {
								views.iv.setImageBitmap(FileUtils.getImageSd(imagename));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							// A recycled image view still shows its earlier item's bitmap, so it
							// is cleared before the download starts.
							views.iv.setImageBitmap(null);
							Thread t=new Thread(){
								public void run(){
									AndroidNetUtil.downloadFileOrLocation(item.src, handler);
								}
							};
							t.start();
						}
						views.iv.setTag(item.src);
					}
				}
			}
		}
		ImageView itemtype=(ImageView)v.findViewById(R.id.item_type);
		if(page.getTypeName()!=null){
			// A non-null type name is parsed as a resource id and takes precedence over the
			// built-in icons. A type outside 1 to 6 with no name leaves the icon unchanged.
			itemtype.setImageResource(Integer.parseInt(page.getTypeName()));
		}else if("1".equals(page.type)){
			itemtype.setImageResource(R.drawable.bbtj);
		}else if("2".equals(page.type)){
			itemtype.setImageResource(R.drawable.rdzj);
		}else if("3".equals(page.type)){
			itemtype.setImageResource(R.drawable.rw_rwpd);
		}else if("4".equals(page.type)){
			itemtype.setImageResource(R.drawable.zh_zhpd);
		}else if("5".equals(page.type)){
			itemtype.setImageResource(R.drawable.xh_xhpd);
		}else if("6".equals(page.type)){
			itemtype.setImageResource(R.drawable.zlpd);
		}
		return v;
	}
	
	public void additem(List data){
		items.addAll(data);
		this.notifyDataSetChanged();
	}
	public void deleteAll(){
		items.clear();
		this.notifyDataSetChanged();
	}
	Random ran=new Random(100);
	
}

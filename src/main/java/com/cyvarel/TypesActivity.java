/*
 * Shows a gallery of list items of one type and lets the user switch types from a sliding menu or
 * open one item in an overlay panel with its text and pictures. initData loads items on a
 * background thread and reports through handler messages: code 1 carries a Data result, and codes
 * 2, 4 and 7 cover empty, failed and null results; code 1 calls update, which fills or refills the
 * adapter. The isloading flag is set in initData and cleared by the handler, so only one load runs
 * at a time. showcontent fills the panel through addInfo, which downloads each picture on its own
 * thread and hands the bitmap to imageHandler. backstatus records a type switch, so the first back
 * press reloads the starting type instead of leaving.
 */
package com.cyvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarel.adapter.MyAdapter;
import com.cyvarel.dao.ClientInfo;
import com.cyvarel.dao.SaxXmlDao;
import com.cyvarel.dao.Version;
import com.cyvarel.entity.Data;
import com.cyvarel.entity.Listitem;
import com.cyvarel.entity.Picitem;
import com.cyvarel.handler.VbHandler;
import com.cyvarel.urls.Urls;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.BaseActivity;
import com.cyvarel.utils.CustomDialog;
import com.cyvarel.utils.DBHelper;
import com.cyvarel.utils.PerferencesHelper;

import java.util.ArrayList;

public class TypesActivity extends Activity implements BaseActivity {
	/**
	 * Slides from one own height above its place (Y from -1.0) down into place. It is static, so
	 * all instances share it; findView sets its duration to 1000 ms.
	 */
	private static final TranslateAnimation slideIn = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
			0.0f);
	/**
	 * Mirror of slideIn: moves from its place up by one own height.
	 */
	private static final TranslateAnimation slideOut = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			-1.0f);
	/**
	 * While the content panel is hidden, dispatchTouchEvent also passes every touch event straight
	 * to this gallery.
	 */
	MyGallery gallery = null;
	MyAdapter adapter = null;
	/**
	 * Type named by the launching intent's "type" extra. Back and back(View) reload it, and
	 * showMenus picks the menu layout by it; changeType does not change it.
	 */
	String current_type = "";
	ScrollView menuView = null;
	float oldx;
	float oldy;
	LinearLayout content = null;
	/**
	 * Item shown in the content panel; contentThing acts on it for favourite, like and comment.
	 */
	Listitem current_item = null;
	public TextView content_title = null;
	public TextView content_info = null;
	public LinearLayout content_pic = null;
	public TextView content_writer = null;
	public TextView content_good = null;
	public View progress = null;
	/**
	 * Set by changeType and cleared by a back press or by message 2, so a type that returns no
	 * rows does not make back reload.
	 */
	public boolean backstatus = false;
	public boolean isloading = false;
	AlertDialog alertDialog = null;
	EditText editText = null;
	/**
	 * Last result delivered by message 1; update reads its list.
	 */
	Data data = null;
	int page = 0;
	Dialog dialog = null;
	/**
	 * Runs on the main thread because it is created while the activity is built. Codes 1, 2, 4 and
	 * 7 come from initData's loader. Codes 10000 to 10002 are not sent in this class; this handler
	 * is passed to ClientInfo.sendVbor.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				data = (Data) msg.obj;
				update();
				// Cleared only after update has run, so a new load cannot start while the adapter
				// is being refilled.
				isloading = false;
				break;
			case 2:
				Toast.makeText(TypesActivity.this, "没有数据", 2000).show();
				progress.setVisibility(View.INVISIBLE);
				isloading = false;
				backstatus = false;
				break;
			case 4:
				isloading = false;
				Toast.makeText(TypesActivity.this, "网络连接错误", 2000).show();
				progress.setVisibility(View.INVISIBLE);
				break;
			case 7:
				Toast.makeText(TypesActivity.this, "没有更多数据", 2000).show();
				progress.setVisibility(View.INVISIBLE);
				isloading = false;
				break;
			case 10000:
				Toast.makeText(TypesActivity.this, "发送成功", 2000).show();
				break;
			case 10001:
				Toast.makeText(TypesActivity.this, "开始绑定", 2000).show();
				System.out.println(VbHandler.backurl);
				// Builds a dialog from a fixed host plus VbHandler.backurl and keeps it in the
				// dialog field.
				dialog = CustomDialog.getDialoga(TypesActivity.this, 1,
						R.style.dialoga,
						"http://push.cms.example" + VbHandler.backurl);
				break;
			case 10002:
				Toast.makeText(TypesActivity.this, "不能重复发送", 2000).show();
				break;
			}
		};
	};
	String oldtype = null;
	/**
	 * The message bundle must hold "imgurl", the same string addInfo set as the ImageView's tag,
	 * and a parcelable list whose first element is the Bitmap. If the panel was refilled and no
	 * view has that tag, the bitmap is dropped.
	 */
	final Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			View v = content_pic.findViewWithTag(msg.getData().getString(
					"imgurl"));
			if (v != null) {
				((ImageView) v)
						.setImageBitmap((Bitmap) msg.getData()
								.getParcelableArrayList("value").get(0));
			}

		};
	};
	View oldView = null;
	/**
	 * Default size, replaced in onCreate by the "set_text" preference and changed in steps of 3 by
	 * contentThing.
	 */
	int textsize = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature is not applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mian_type);
		current_type = getIntent().getStringExtra("type");
		Urls.content_ac = this;
		// findView must run before initData, which shows the progress view it looks up.
		findView();
		addListener();
		initData(current_type);
		page = 0;
		textsize = PerferencesHelper.getIntData("set_text");
		check_update();
	}

	/**
	 * Runs the update check on a worker thread; a non-null Version means a newer build exists.
	 * Exceptions are only printed. When force is "0", the dialog offers cancel and upgrade.
	 * Otherwise the only button opens update_url and then calls Urls.close.
	 */
	private void check_update() {
		new Thread() {
			public void run() {
				try {
					final Version v = ClientInfo.check_update("YOUR_APP_ID");
					if (v != null) {
						// Dialogs must be built on the main thread, so the work is posted to a
						// handler created there.
						imageHandler.post(new Runnable() {

							@Override
							public void run() {
								if ("0".equals(v.force)) {
									new AlertDialog.Builder(TypesActivity.this)
											.setMessage(
													"有新版本了\n" + v.alert)
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setPositiveButton(
													"升级版本",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															Uri uri = Uri
																	.parse(v.update_url);
															Intent it = new Intent(
																	Intent.ACTION_VIEW,
																	uri);
															startActivity(it);
														}
													}).show();
								}
								else
								{
									new AlertDialog.Builder(TypesActivity.this)
									.setMessage("有新版本了\n"+v.alert)
									.setNegativeButton("升级版本", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Uri uri = Uri.parse(v.update_url);
											Intent it = new Intent(Intent.ACTION_VIEW,uri);
												startActivity(it);
											Urls.close(TypesActivity.this);
										}
									}).show();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void goType(View v) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (content.getVisibility() != View.VISIBLE) {
			gallery.onTouchEvent(ev);
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Local page shadows the field and holds the gallery position, so the selection survives
		// resetting the adapter for the new orientation.
		int page=gallery.getSelectedItemPosition();
		if(this.getResources().getConfiguration().orientation
				==Configuration.ORIENTATION_LANDSCAPE)
		{
				System.out.println("this is change l");
				gallery.setAdapter(adapter);
		}
		else if(this.getResources().getConfiguration().orientation
				==Configuration.ORIENTATION_PORTRAIT)
		{
			System.out.println("this is change p");
			gallery.setAdapter(adapter);
			
		}
		gallery.setSelection(page);
		// oldView is non-null only while the panel is open. The panel is inflated again and all
		// five panel fields are looked up again, because addInfo and contentThing write to them.
		if (oldView != null) {
			try {
				content.removeAllViews();
				content.addView(LayoutInflater.from(this).inflate(
						R.layout.content, null));
				content_good = (TextView) content.findViewById(R.id.contentgood);
				content_info = (TextView) content
						.findViewById(R.id.content_data);
				content_title = (TextView) content
						.findViewById(R.id.content_title);
				content_writer = (TextView) content
						.findViewById(R.id.otherinfo);
				content_pic = (LinearLayout) content
						.findViewById(R.id.content_pics);
				Listitem li = (Listitem) oldView.getTag();
				current_item = li;
				// The superclass must still be called before the early return.
				if (li == null) {
					super.onConfigurationChanged(newConfig);
					return;
				}
				SaxXmlDao.getPicList(li.pid + "", 0, 20);
				addInfo(li);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Must run before any use of the content_* fields or progress.
	 */
	public void findView() {
		gallery = (MyGallery) findViewById(R.id.mygallery);
		menuView = (ScrollView) findViewById(R.id.menus);
		slideIn.setDuration(1000);
		slideOut.setDuration(1000);
		content = (LinearLayout) findViewById(R.id.contents);
		progress = findViewById(R.id.progress);
		content_info = (TextView) content.findViewById(R.id.content_data);
		content_title = (TextView) content.findViewById(R.id.content_title);
		content_good = (TextView) content.findViewById(R.id.contentgood);
		content_writer = (TextView) content.findViewById(R.id.otherinfo);
		content_pic = (LinearLayout) content.findViewById(R.id.content_pics);
		gallery.ta = this;
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the gallery first hides an open menu. Returning false lets the
				// gallery still handle the touch.
				if (menuView.getVisibility() == View.VISIBLE) {
					menuView.startAnimation(slideOut);
					menuView.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

	}

	/**
	 * The first call creates the adapter and binds it to the gallery. Later calls empty the
	 * adapter and append the new list, so the gallery shows only the latest load.
	 */
	public void update() {
		if (adapter != null) {
			adapter.deleteAll();
		}
		progress.setVisibility(View.INVISIBLE);
		if (adapter == null) {
			adapter = new MyAdapter(this, data.list, gallery);
			gallery.setAdapter(adapter);
		} else {
			adapter.additem(data.list);
		}

	}

	@Override
	public void addListener() {

	}

	@Override
	public void initData(final String typeName) {
		if (isloading) {
			Toast.makeText(TypesActivity.this, "请稍等正在加载", 2000).show();
			return;
		}
		progress.setVisibility(View.VISIBLE);
		// Set before the loader starts, so a second call right after this one is turned away.
		isloading = true;
		new Thread() {
			public void run() {
				String type = typeName;
				if (typeName == null) {
					type = oldtype;
				}
				// Cleared before the load so that only this load can set it; the check below reads
				// it.
				SaxXmlDao.flag = false;
				// Stored so a later call with null reloads this same type.
				oldtype = type;
				try {
					// Each load's result goes to update() with its own message, so a later reload
					// never changes the list that an earlier message shows.
					Data data = SaxXmlDao.getXml2ListData("http://list.cms.example/api.php?action=biglist&mobile=gpad", type, page, 30);
					// A null result is reported as "no more data" (7); an empty list as "no data"
					// (2); anything else goes to update (1).
					if (data == null) {
						handler.sendEmptyMessage(7);
					} else {
						if (data == null || data.list.size() <= 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.obtainMessage(1, data).sendToTarget();
						}
						// When the loader sets the flag, drop the cached rows of this type and load again
						if (SaxXmlDao.flag) {
							SaxXmlDao.delete_fav("listitems",
									"type=?", new String[] { type });
							data = SaxXmlDao.getXml2ListData("http://list.cms.example/api.php?action=biglist&mobile=gpad", type, page, 30);
							if (data == null) {
								handler.sendEmptyMessage(7);
							} else {
								if (data == null || data.list.size() <= 0) {
									handler.sendEmptyMessage(2);
								} else {
									handler.obtainMessage(1, data).sendToTarget();
								}

							}
						}
					}

				} catch (Exception e) {
					// Any exception, including one from the second load, becomes code 4, which
					// clears isloading and hides progress.
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public View doChange() {
		return null;
	}

	/**
	 * The clicked view's tag is the type name. page is reset so the new type starts from its first
	 * page.
	 */
	public void changeType(View v) {
		page = 0;
		backstatus = true;
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.startAnimation(slideOut);
			menuView.setVisibility(View.INVISIBLE);
		}
		oldtype = v.getTag().toString();
		initData(oldtype);

	}

	/**
	 * Toggles the menu. On show, the menu is inflated again from the layout resource mapped to
	 * current_type in adapter.layout, so adapter must already exist.
	 */
	public void showMenus(View v) {
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.startAnimation(slideOut);
			menuView.setVisibility(View.INVISIBLE);
		} else {
			menuView.removeAllViews();
			menuView.addView(LayoutInflater.from(this).inflate(
					adapter.layout.get(current_type).intValue(), null));
			menuView.startAnimation(slideIn);
			menuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the tapped view for onConfigurationChanged and for the like action. A view without a
	 * Listitem tag leaves the panel hidden.
	 */
	public void showcontent(View v) throws Exception {
		oldView = v;
		Listitem li = (Listitem) v.getTag();
		current_item = li;
		if (li == null) {
			return;
		}
		if (content != null) {
			ScaleAnimation sa = (ScaleAnimation) AnimationUtils.loadAnimation(
					this, R.anim.scale);
			SaxXmlDao.getPicList(li.pid + "", 0, 20);
			addInfo(li);
			content.startAnimation(sa);
			content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the caller's thread; getPicList is called synchronously and may throw. The picture
	 * row stays GONE unless there is at least one picture.
	 */
	public void addInfo(Listitem li) throws Exception {
		Data picData = SaxXmlDao.getPicList(li.pid + "", 0, 20);
		content_pic.removeAllViews();
		content_pic.setVisibility(View.GONE);
		System.out.println(picData);
		if (picData != null) {
			final ArrayList<Picitem> picItems = (ArrayList) picData.list;
			int count = picItems.size();
			if(count>0)
			{
				content_pic.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < count; i++) {
				final Picitem picItem = picItems.get(i);
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(R.drawable.line_bg);
				// The src tag is what imageHandler searches for when the download finishes.
				imageView.setTag(picItem.src);
				imageView.setPadding(10, 10, 10, 10);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				content_pic.addView(imageView);
				// One download thread per picture; results arrive in any order and are matched by
				// tag.
				new Thread() {
					public void run() {
						AndroidNetUtil.downloadFileOrLocation(picItem.src,
								imageHandler);
					};
				}.start();
			}

		}
		content_info.setText(li.content);
		content_info.setTextSize(textsize);
		content_title.setText(li.title);
		content_writer.setText(li.author);
		content_good.setText(li.good);
	}

	public void contentThing(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.text_small:
			// Steps of 3 with bounds checked before the change. From 24, shrinking gives 21, 18,
			// 15, 12, 9 and then stops at 9, because 9 < 10. Growing gives 27 up to 42 and stops
			// at 42, because 42 > 40. Each new size is saved.
			if (textsize < 10) {
				Toast.makeText(this, "已到最小字体", 1000).show();
			} else {
				content_info.setTextSize(textsize -= 3);
				PerferencesHelper.setInfo("set_text", textsize);
			}
			break;
		case R.id.text_big:
			if (textsize > 40) {
				Toast.makeText(this, "已到最大字体", 1000).show();
			} else {
				content_info.setTextSize(textsize += 3);
				PerferencesHelper.setInfo("set_text", textsize);
			}
			break;
		case R.id.text_collect:
			try {
				// Any exception from the insert is reported to the user as a duplicate favourite.
				DBHelper.getDBHelper().insert(current_item,
						"listitemfa");
				Toast.makeText(this, "收藏成功", 2000).show();
			} catch (Exception e1) {
				Toast.makeText(this, "不能重复收藏", 2000).show();
				e1.printStackTrace();
			}
			break;
		case R.id.text_good:
			// isgood "1" marks a like already given. The count is raised locally and written back
			// to oldView's tag, so the gallery item shows it. The database rows and the remote
			// call are updated on a worker thread.
			if (current_item.isgood.equals("1")) {
				Toast.makeText(this, "你已经添加过好评", 2000).show();
				return;
			}
			current_item.isgood = "1";
			current_item.good = "" + (Integer.parseInt(current_item.good) + 1);
			oldView.setTag(current_item);
			content_good.setText(current_item.good);
			new Thread() {
				public void run() {
					try {
						SaxXmlDao.updateac("listitemfa",
								current_item.pid + "", "isgood", "1");
						SaxXmlDao.updateac("listitemfa",
								current_item.pid + "", "good", current_item.good);
						AndroidNetUtil.toService("http://like.cms.example/api.php?action=good&id="+current_item.pid);
					} catch (Exception f) {
						handler.sendEmptyMessage(4);
					}

				};
			}.start();
			// Shown at once, before the worker thread finishes.
			Toast.makeText(this, "好评添加成功", 2000).show();
			break;
		case R.id.text_share:
			LinearLayout shareView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.share_wb, null);

			// Kept in alertDialog so the sharewb case can dismiss it.
			alertDialog = new AlertDialog.Builder(this).setTitle("微博分享")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).setView(shareView).show();

			break;
		case R.id.to_regist:
			Intent registIntent = new Intent();
			registIntent.setClass(this, Regist.class);
			startActivity(registIntent);
			break;
		case R.id.to_login:
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, Login.class);
			startActivity(loginIntent);
			break;
		case R.id.to_setting:
			Intent settingIntent = new Intent();
			settingIntent.setClass(this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.sharewb:
			// The share dialog must be open here, since alertDialog is dismissed without a null
			// check and then cleared.
			alertDialog.dismiss();
			View suggestView = LayoutInflater.from(this).inflate(
					R.layout.suggest_vb, null);
			alertDialog = null;
			editText = (EditText) suggestView.findViewById(R.id.suggest_info);
			new AlertDialog.Builder(this).setTitle("微博评论").setPositiveButton("提交",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Runs on the main thread when Submit is pressed. The handler
								// receives the result codes 10000 to 10002.
								ClientInfo.sendVbor("YOUR_APP_ID",
										current_item.pid + "",
										current_item.title, editText.getText()
												.toString(), "", "sina",
										handler);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}
					}).setView(suggestView).show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScaleAnimation sa1 = (ScaleAnimation) AnimationUtils.loadAnimation(
					this, R.anim.scale_samller);
			if (content != null && content.getVisibility() == View.VISIBLE) {
				content.startAnimation(sa1);
				content.setVisibility(View.INVISIBLE);
				oldView = null;
				return true;
			}
			if (backstatus) {
				backstatus = false;
				initData(current_type);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same order as the back key, except the last step finishes the activity.
	 */
	public void back(View v) {
		if (content != null && content.getVisibility() == View.VISIBLE) {
			ScaleAnimation sa1 = (ScaleAnimation) AnimationUtils.loadAnimation(
					this, R.anim.scale_samller);
			content.startAnimation(sa1);
			content.setVisibility(View.INVISIBLE);
			oldView = null;
		} else if (backstatus) {
			backstatus = false;
			initData(current_type);
		} else {
			finish();
		}
	}

}

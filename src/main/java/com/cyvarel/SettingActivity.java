/*
 * Drives a settings screen whose buttons swap one panel into content1: a favourites list, a
 * version page or a suggestion form, plus a background unbind request. Picking a favourite fills
 * the article overlay through addInfo. addInfo adds one ImageView per picture, tagged with its
 * src, and msgHandler later sets each bitmap on the view with the matching tag. Worker threads
 * report back by posting codes to msgHandler or handler, which show toasts on the UI thread. old,
 * current_item and flag hold the last click, the open article and whether the overlay is shown, so
 * onConfigurationChanged can rebuild the layout and restore them.
 */
package com.cyvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarel.adapter.ListAdapter;
import com.cyvarel.dao.ClientInfo;
import com.cyvarel.dao.SaxXmlDao;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置
 */
public class SettingActivity extends Activity implements BaseActivity {
	Dialog dialog;
	BaseActivity delegate = null;
	private LinearLayout content1;
	private LinearLayout content;
	private AlertDialog alertDialog;
	private View collect = null;
	private View version = null;
	private View suggest = null;
	/**
	 * True while the article overlay is shown; onConfigurationChanged reads it to make the rebuilt
	 * overlay visible again.
	 */
	private boolean flag = false;
	public TextView content_title = null;
	public TextView content_info = null;
	public LinearLayout content_pic = null;
	public TextView content_writer = null;
	public TextView content_good = null;
	private View v = null;
	private ImageView imageView = null;
	private CheckBox checkBox = null;
	private View view;
	WebView wv;
	View old = null;
	/**
	 * Worker threads post here so toasts run on the UI thread. 5 closes through Urls.error_close,
	 * 1 and 2 are the suggestion send result, and 10000 and 10001 are the unbind reply. 0 brings a
	 * picture of the open article, matched to its view by tag. The other handler below uses 10000
	 * and 10001 for different messages.
	 */
	Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				Urls.error_close(SettingActivity.this);
				break;
			case 1:
				Toast.makeText(SettingActivity.this, "发送成功", 1000).show();
				PerferencesHelper.setInfo("suggest", "");
				break;
			case 2:
				Toast.makeText(SettingActivity.this, "发送失败", 1000).show();
				break;
			case 10000:
				Toast.makeText(SettingActivity.this, "绑定已取消", 2000).show();
				break;
			case 10001:
				if (dialog != null && dialog.isShowing())
					break;
				Toast.makeText(SettingActivity.this, "没有绑定", 2000).show();
				break;
			case 0:
				View iv = content_pic.findViewWithTag(msg.getData().getString("imgurl"));
				if (iv != null) {
					((ImageView) iv).setImageBitmap((Bitmap) msg.getData().getParcelableArrayList("value").get(0));
				}
				break;
			default:
				break;

			}
		}
	};
	int textsize = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		Urls.setting_ac = this;
		// Runs before findView and before any click can reach the PerferencesHelper reads and
		// writes below.
		PerferencesHelper.getPerferences(this);
		findView();
		System.out.println("create");

	}

	/**
	 * Looks up the panel container and the overlay's text and picture views. It is called again
	 * after every setContentView, because the old references point into the discarded layout.
	 */
	public void findView() {
		content1 = (LinearLayout) findViewById(R.id.contentinfo);
		content = (LinearLayout) findViewById(R.id.content_setting);
		content_info = (TextView) content.findViewById(R.id.content_data);
		content_title = (TextView) content.findViewById(R.id.content_title);
		content_good = (TextView) content.findViewById(R.id.contentgood);
		content_writer = (TextView) content.findViewById(R.id.otherinfo);
		content_pic = (LinearLayout) content.findViewById(R.id.content_pics);
	}

	public void update() {

	}

	public void addListener() {

	}

	/**
	 * Forwards to delegate, which must be set before this is called.
	 */
	public void initData(String type) {
		delegate.initData(type);
	}

	public void onClick(View v) {
		// The last clicked view is kept so onConfigurationChanged can replay the click after the
		// layout is rebuilt. A submit is not kept: the panel that sent it is replayed instead.
		int id = v.getId();
		if (id != R.id.submit)
			old = v;
		Data d;
		switch (id) {
		case R.id.setting_collect:
			// Called with this context before the favourites query and before contentThing uses
			// the no-argument getDBHelper.
			DBHelper.getDBHelper(this);
			collect = LayoutInflater.from(this).inflate(R.layout.collectlist,
					null);
			try {
				ListView lv = (ListView) collect
						.findViewById(R.id.collect_list);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Listitem li = (Listitem) arg0.getItemAtPosition(arg2);
						// Kept so the overlay can be refilled after rotation, and so the share,
						// collect and rate actions in contentThing act on this article.
						current_item = li;
						if (content != null) {
							ScaleAnimation sa = (ScaleAnimation) AnimationUtils
									.loadAnimation(SettingActivity.this,
											R.anim.scale);
							try {
								SaxXmlDao.getPicList("" + li.pid, 0, 20);
								addInfo(li);
							} catch (Exception e) {
								e.printStackTrace();
							}

							content.startAnimation(sa);
							flag = true;
							content.setVisibility(View.VISIBLE);
						}
					}
				});
				d = SaxXmlDao.getFavList("fa", 0, 100);
				listAdapter = new ListAdapter(this, d.list, lv);
				lv.setAdapter(listAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs even when the try block above threw, so the list is shown without an
			// adapter in that case.
			content1.removeAllViews();
			content1.addView(collect);
			break;
		case R.id.setting_version:
			version = LayoutInflater.from(this).inflate(R.layout.version, null);
			content1.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			version.setLayoutParams(lp);
			content1.addView(version);
			break;
		case R.id.setting_cancel:
			new Thread() {
				public void run() {
					String pid = "10014";
					String type = "sina";
					try {
						// Only the first comma-separated field of the reply is read. "0" posts
						// 10001 (not bound) and "1" posts 10000 (cancelled). Any other value, or
						// an exception, shows nothing.
						String[] re = ClientInfo.sendVbor_cancel(pid,
								type).split(",");
						if (re[0].trim().equals("0")) {
							msgHandler.sendEmptyMessage(10001);
						} else {
							if (re[0].trim().equals("1")) {
								msgHandler.sendEmptyMessage(10000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				};
			}.start();
			break;
		case R.id.setting_suggest:
			suggest = LayoutInflater.from(this).inflate(R.layout.suggest, null);
			content1.removeAllViews();
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			suggest.setLayoutParams(llp);
			content1.addView(suggest);
			break;
		case R.id.submit:

			final EditText et = (EditText) findViewById(R.id.suggest_info);
			// Kept in the toast field and reused for the empty-input message by replacing its
			// text.
			toast = Toast.makeText(this, "开始发送信息", Toast.LENGTH_LONG);
			if (et.getText() != null && et.getText().length() > 0) {
				// The text is stored before the length check, so a suggestion over 1000 characters
				// is kept in preferences even though it is not sent. A successful send clears it
				// through msgHandler case 1.
				PerferencesHelper.setInfo("suggest", et.getText().toString());
				if (et.getText().length() > 1000) {
					Toast.makeText(this, "您的意见请限制在1000个字内！",
							2000).show();
					return;
				}
				toast.show();
				new Thread() {
					public void run() {
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("uid",
								PerferencesHelper.getStringData("set_user")));
						param.add(new BasicNameValuePair("suggest", et
								.getText().toString()));
						param.add(new BasicNameValuePair("client", "gpad"));
						param.add(new BasicNameValuePair("mobile", "gpad"));
						param.add(new BasicNameValuePair("pid", "10014"));
						// Any exception from sendInfo posts 2 and returns, so 1 is posted only
						// after sendInfo returns normally.
						try {
							AndroidNetUtil.sendInfo(
									"http://api.cms.example/api.php?action=suggest",
									param);

						} catch (Exception e) {
							msgHandler.sendEmptyMessage(2);
							e.printStackTrace();
							// 异常
							return;
						}

						msgHandler.sendEmptyMessage(1);

					}
				}.start();

			} else {
				toast.setText("数据不能为空");
				toast.show();
			}
			break;
		}

	}

	/**
	 * Runs for configuration changes the activity handles itself. It reloads the setting layout,
	 * replays the last panel click, then refills the article overlay.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.setting);
		findView();
		if (old != null) {
			// Replaying repeats whatever that click does, including the network request of
			// setting_cancel.
			this.onClick(old);
			try {
				// The overlay gets a fresh content layout, and its view fields are looked up again
				// inside it. The ones findView found belong to the overlay from before this swap.
				LinearLayout v = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.content, null);
				content.removeAllViews();
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				v.setLayoutParams(lp);
				content.addView(v);
				if (flag)
					content.setVisibility(View.VISIBLE);

				content_good = (TextView) content.findViewById(R.id.contentgood);
				content_info = (TextView) content.findViewById(R.id.content_data);
				content_title = (TextView) content.findViewById(R.id.content_title);
				content_writer = (TextView) content.findViewById(R.id.otherinfo);
				content_pic = (LinearLayout) content.findViewById(R.id.content_pics);
				// Stays null until a favourite has been picked, so after rotation only the panel
				// is restored in that case.
				if (current_item != null) {
					SaxXmlDao.getPicList("" + current_item.pid, 0, 20);
					addInfo(current_item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the picture list first, so an exception from getPicList leaves both the picture
	 * strip and the text untouched. Each picture gets an empty ImageView tagged with p.src and its
	 * own download thread. msgHandler case 0 finds the view by comparing imgurl with that tag. Two
	 * pictures with the same src share a tag, so findViewWithTag fills only the first of them.
	 */
	public void addInfo(Listitem li) throws Exception {
		Data d = SaxXmlDao.getPicList("" + li.pid, 0, 20);
		content_pic.removeAllViews();
		// A null result leaves the strip empty, but the text fields below are still set.
		if (d != null) {
			final ArrayList<Picitem> al = (ArrayList) d.list;
			int count = al.size();
			for (int i = 0; i < count; i++) {
				final Picitem p = al.get(i);
				ImageView iv = new ImageView(this);
				iv.setTag(p.src);
				iv.setPadding(4, 4, 4, 4);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(lp);
				content_pic.addView(iv);
				new Thread() {
					public void run() {
						AndroidNetUtil.downloadFileOrLocation(p.src,msgHandler);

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

	/**
	 * The first Back closes the overlay with the shrink animation and consumes the key. Back
	 * reaches the default handling only when the overlay is hidden.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScaleAnimation sa = (ScaleAnimation) AnimationUtils.loadAnimation(
					this, R.anim.scale_samller);
			if (content != null) {
				if (content.getVisibility() == View.VISIBLE) {
					content.startAnimation(sa);
					content.setVisibility(View.INVISIBLE);
					flag = false;
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}
 
	/**
	 * Matches the Back key for the overlay, but finishes the activity itself when the overlay is
	 * hidden or absent.
	 */
	public void back(View v) {

		if (content != null) {
			if (content.getVisibility() == View.VISIBLE) {
				ScaleAnimation sa = (ScaleAnimation) AnimationUtils
						.loadAnimation(this, R.anim.scale_samller);
				content.startAnimation(sa);
				content.setVisibility(View.INVISIBLE);
				flag = false;
			} else {
				this.finish();
			}

		} else {
			this.finish();
		}
	}

	public View doChange() {

		return null;

	}
	Listitem current_item;
	Vibrator vibrator;
	EditText editText;
	Toast toast;
	/**
	 * Passed to ClientInfo.sendVbor from the share dialog. Case 10001 opens a dialog for the push
	 * host joined with VbHandler.backurl, so backurl must be set before 10001 is posted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				Toast.makeText(SettingActivity.this, "网络连接错误",
						2000).show();
				break;
			case 2:
				Toast.makeText(SettingActivity.this, "没有数据",
						2000).show();
				break;

			case 10000:
				Toast.makeText(SettingActivity.this, "发送成功", 2000)
						.show();
				break;
			case 10002:
				Toast.makeText(SettingActivity.this, "不能重复发送",
						2000).show();
				break;
			case 10001:
				Toast.makeText(SettingActivity.this, "开始绑定",
						2000).show();
				System.out.println(VbHandler.backurl);
				CustomDialog.getDialoga(SettingActivity.this, 1, R.style.dialoga,"http://push.cms.example"+VbHandler.backurl);
				break;
			case 1:
				update();
				break;
			}
		}
	};

	/**
	 * Handles the overlay's toolbar. The size buttons move textsize in steps of 3 and save it
	 * under set_text. From the default 24, smaller gives 21, 18, 15, 12, 9 and then refuses,
	 * because 9 < 10. Bigger gives 27 up to 39, then 42, and then refuses, because 42 > 40.
	 */
	public void contentThing(View v) {
		int id = v.getId();
		DBHelper dBHelper;
		switch (id) {
		case R.id.text_small:
			if (textsize < 10) {
				Toast.makeText(this, "已到最小字体", 1000).show();
				return;
			}
			textsize -= 3;
			content_info.setTextSize(textsize);
			PerferencesHelper.setInfo("set_text", textsize);
			break;
		case R.id.text_big:
			if (textsize > 40) {
				Toast.makeText(this, "已到最大字体", 1000).show();
				return;
			}
			textsize += 3;
			content_info.setTextSize(textsize);
			PerferencesHelper.setInfo("set_text", textsize);
			break;
		// Requires the share dialog from text_share to be open. It dismisses that dialog and then
		// reads editText, which text_share took from that dialog's layout.
		case R.id.sharewb:
			alertDialog.dismiss();
			alertDialog = null;
			AlertDialog al = new AlertDialog.Builder(SettingActivity.this)
					.setTitle("微博评论").setPositiveButton("提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									try {
										ClientInfo
												.sendVbor(
														"10011",
														current_item.pid + "",
														current_item.title,
														editText.getText()
																.toString(),
														"", "sina",
														handler);
									} catch (Exception e) {
										e.printStackTrace();
										// Only an exception thrown directly by sendVbor posts 4
										// here. Other results arrive through handler.
										handler.sendEmptyMessage(4);
										return;
									}
								}
							}).setView(
							LayoutInflater.from(SettingActivity.this).inflate(
									R.layout.suggest_vb, null)).show();
			break;
		case R.id.text_share:
			LinearLayout vb = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.share_wb, null);
			editText = (EditText) vb.findViewById(R.id.suggest_info);
			alertDialog = new AlertDialog.Builder(this)
					.setTitle("微博分享")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).setView(vb).show();
			break;
		case R.id.text_collect:
			try {
				// Relies on getDBHelper(this) having run, which the favourites click does before
				// any article can be opened.
				dBHelper = DBHelper.getDBHelper();
				dBHelper.insert(current_item, "listitemfa");
				Toast.makeText(this, "收藏成功", 2000).show();
			} catch (Exception e) {
				// Any exception from insert is reported with the already-collected toast.
				Toast.makeText(this, "不能重复收藏", 2000).show();
				e.printStackTrace();
			}
			break;
		case R.id.text_good:
			// isgood and good must be non-null, and good must parse as an integer; for example "7"
			// becomes "8".
			if (current_item.isgood.equals("1")) {
				Toast.makeText(this, "你已经添加过好评", 2000).show();
				return;
			}
			current_item.isgood = "1";
			current_item.good = ((Integer.parseInt(current_item.good)) + 1)
					+ "";
			old.setTag(current_item);
			content_good.setText(current_item.good);
			// The count is updated and shown before this thread runs, and the success toast below
			// does not wait for it. If the database or server call fails, only the network error
			// toast follows, and the in-memory count stays raised.
			new Thread() {
				public void run() {
					try {
						SaxXmlDao.updateac("listitemfa", ""
								+ current_item.pid, "isgood", "1");
						// the count was already incremented above
						SaxXmlDao.updateac(
								"listitemfa",
								current_item.pid + "",
								"good",
								current_item.good);
						AndroidNetUtil
								.toService("http://weekly.cms.example/api.php?action=good&id="
										+ current_item.pid);
					} catch (Exception e) {
						SettingActivity.this.handler.sendEmptyMessage(4);

					}

				};
			}.start();
			Toast.makeText(this, "好评添加成功", 2000).show();
			break;
		}
	}

	ListAdapter listAdapter = null;

}

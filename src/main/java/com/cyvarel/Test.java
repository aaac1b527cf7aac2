/*
 * Shows a home grid of categories loaded from the server, and opens TypesActivity with the type of
 * the tapped item. onCreate sends client user info on one background thread and starts initData on
 * another. initData parses the feed into data and posts 1 to handler, which calls update on the UI
 * thread to attach the HomeAdapter. On a configuration change the layout is rebuilt and update
 * reattaches the existing adapter without fetching again.
 */
package com.cyvarel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Toast;

import com.cyvarel.adapter.HomeAdapter;
import com.cyvarel.dao.ClientInfo;
import com.cyvarel.dao.SaxXmlDao;
import com.cyvarel.entity.Data;
import com.cyvarel.entity.HomeItem;
import com.cyvarel.urls.Urls;
import com.cyvarel.utils.BaseActivity;
import com.cyvarel.utils.DBHelper;
import com.cyvarel.utils.PerferencesHelper;

public class Test extends Activity implements BaseActivity {
	Gallery g = null;
	GridView gv = null;
	HomeAdapter ha = null;
	Data data = null;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			case 4:
				Toast.makeText(Test.this, "网络连接错误", 2000).show();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// Gives the database helper this context before any other activity uses the no-argument
		// getDBHelper.
		DBHelper.getDBHelper(this);
		Urls.main_ac = this;
		PerferencesHelper.getPerferences(this);
		findView();
		new Thread() {
			public void run() {
				try {
					ClientInfo.sendClient_UserInfo("10014", Test.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		initData(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void goType(View v) {
	}

	public void findView() {
		gv = (GridView) findViewById(R.id.home_gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HomeItem hi = (HomeItem) arg0.getItemAtPosition(arg2);
				Intent i = new Intent();
				i.setClass(Test.this, TypesActivity.class);
				i.putExtra("type", hi.type);
				startActivity(i);
			}
		});
	}

	/**
	 * ha is created only the first time data is present. Later calls, such as after rotation,
	 * attach the same adapter to the new GridView. While data is still null, because the fetch is
	 * pending or failed, nothing is attached.
	 */
	@Override
	public void update() {
		if (ha == null && data != null) {
			ha = new HomeAdapter(this, data.list, gv);
		}
		if (data != null) {
			gv.setAdapter(ha);
		}
	}

	public void addListener() {

	}

	public void initData(String type) {
		new Thread() {
			public void run() {
				try {
					data = SaxXmlDao
							.getXml2MapData(
									"http://api.cms.example/api.php?action=shadow&mobile=gpad",
									0);
					// data is written on this worker thread, and update reads it only after
					// message 1 arrives on the UI thread.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			};
		}.start();
	}

	public View doChange() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			System.out.println("this is change l");
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("this is change p");
		}
		// The grid listener is set again because findView runs against the new layout.
		setContentView(R.layout.home);
		findView();
		update();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断用户是否点击了“返回键”
			Urls.close(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}

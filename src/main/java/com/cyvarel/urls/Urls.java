/*
 * Central registry of server addresses and of the screens currently open, shared as static state
 * across the app. Screens store themselves in the Activity fields, and close and error_close later
 * finish every stored screen and clear its field. This lets one dialog button shut the whole app
 * down. The address constants are fixed at class load, while the login, registration and server
 * fields can be reassigned at run time.
 */
package com.cyvarel.urls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyvarel.Regist;

/**
 * Paths on the content server are built as main + start + path, so changing start moves all of
 * them at once. ebook_server reads its system property only once, when the class initialises.
 */
public class Urls {
	// 主地址
	public final static String main = "http://news.cms.example";
	// 共通开始路径
	public final static String start = "";
	// 默认地址
	public final static String defaultUrl = main + start + "/api.php";
	
	public final static int length=10;
	// 获取文章
	public final static String main_url = main + start + "/api.php?action=shadow&mobile=gpad";
	// 获取文章列表
	public final static String list_url = main + start + "/api.php?action=biglist&mobile=gpad";
	// 提交建议
	public final static String suggest_url = main + start + "/api.php?action=suggest";
	// 总数
	public final static String total = "http://dbms.example/api/api_new.php?action=new";
	// 分享url
	public final static String share_url = "http://dbms.example/api/api_app_sina_weibo.php?action=share&partner_id=YOUR_PARTNER_ID";
	// 绑定地址
	public final static String binding_url = "http://push.cms.example";
	
	// eBook 服务器地址（登录、注册），可由系统属性 ebook.server 指定
	public static String ebook_server = System.getProperty("ebook.server", "http://203.0.113.10:20010");
	// 登录
	public static String login_url = "http://api.cqvip.com/user/login.aspx";
	// 注册
	public static Object regist_url = "http://api.cqvip.com/user/register.aspx";
	// 分享的Activity
	public static Activity fa_ac = null;
	// 主窗口的Activity
	public static Activity main_ac = null;
	// login的Activity
	public static Activity login_ac = null;
	// regist的Activity
	public static Regist regist_ac = null;
	// setting的Activity
	public static Activity setting_ac = null;
	// init的Activity
	public static Activity init_ac = null;
	// 详细页面窗口的Activity
	public static Activity content_ac = null;;
	/**
	 * Only shows the confirmation and returns. ac must be a live Activity because the dialog needs
	 * its window, and the teardown runs later, only if the positive button is pressed.
	 */
	public static void close(Activity ac) {
		new AlertDialog.Builder(ac).setTitle("退出")
				.setMessage("是否退出医药经理人")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 销毁详细页面窗口
						if (content_ac != null) {
							content_ac.finish();
							// Clearing the field after finish drops the static reference to the
							// finished screen, so a later teardown won't finish it again. Each
							// field is null-checked because a screen may never have been opened.
							content_ac = null;
						}
						// 销毁setting页面窗口
						if (setting_ac != null) {
							setting_ac.finish();
							setting_ac = null;
						}
						// 销毁login页面窗口
						if (login_ac != null) {
							login_ac.finish();
							login_ac = null;
						}
						// 销毁regist页面窗口
						if (regist_ac != null) {
							regist_ac.finish();
							regist_ac = null;
						}
						// 销毁主页面窗口
						if (main_ac != null) {
							main_ac.finish();
							main_ac = null;
						}
						// 销毁init页面窗口
						if (init_ac != null) {
							init_ac.finish();
							init_ac = null;
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only dismisses the dialog, which AlertDialog does itself on any
					// button click, so every screen stays open.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
	}

	/**
	 * Same teardown as close, with no button to decline; the only way out is to back out of the
	 * dialog. fa_ac is left alone by both methods.
	 */
	public static void error_close(Activity ac) {
		new AlertDialog.Builder(ac).setTitle("错误")
				.setMessage("网络连接错误")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 销毁详细页面窗口
						if (content_ac != null) {
							content_ac.finish();
							content_ac = null;
						}
						// 销毁setting页面窗口
						if (setting_ac != null) {
							setting_ac.finish();
							setting_ac = null;
						}
						// 销毁login页面窗口
						if (login_ac != null) {
							login_ac.finish();
							login_ac = null;
						}
						// 销毁regist页面窗口
						if (regist_ac != null) {
							regist_ac.finish();
							regist_ac = null;
						}
						// 销毁主页面窗口
						if (main_ac != null) {
							main_ac.finish();
							main_ac = null;
						}
						// 销毁init页面窗口
						if (init_ac != null) {
							init_ac.finish();
							init_ac = null;
						}
					}

				}).show();
	}
}

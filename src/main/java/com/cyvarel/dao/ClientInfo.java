/*
 * Posts app and device events to remote HTTP endpoints as Apache HttpClient form bodies and reads
 * the XML replies with SAX handlers. Each static method builds its own client, so calls share no
 * connection state, and the user id is read from PerferencesHelper under set_user.
 * sendClient_SoftwareStartorStop, sendClient_UserInfo and sendVbor_cancel block the caller and
 * throw on network or parse failure. sendVbor starts its own thread and reports through an Android
 * Handler. check_update delegates to JsonDao and maps the JSON reply onto Version.
 */
package com.cyvarel.dao;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.cyvarel.handler.UserInfoHandler;
import com.cyvarel.handler.VbHandler;
import com.cyvarel.utils.PerferencesHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class ClientInfo {
	public static String bind_url="";

	/**
	 * 上传软件启动信息
	 * 
	 * @throws Exception
	 */
	public static String sendClient_SoftwareStartorStop(String pid)
			throws Exception {
		// s_time is always sent empty, and e_time always carries the moment of this call.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// getPerferences is called here before reading set_user, while the other methods read the
		// preference directly.
		PerferencesHelper.getPerferences();
		String uid = PerferencesHelper.getStringData("set_user");
		param.add(new BasicNameValuePair("uid", uid));
		param.add(new BasicNameValuePair("s_time", ""));
		// The pattern yields a 19-character timestamp in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String str = formatter.format(date);
		param.add(new BasicNameValuePair("e_time", str));
		param.add(new BasicNameValuePair("pid", pid));
		// 创建httpclient对象
		HttpClient httpclient = new DefaultHttpClient();
		// 创建请求方式的实例,并指定请求URL
		HttpPost httppost = new HttpPost("http://dbms.vendor.example/api/api_new.php?action=new");
		// 设置参数的编码
		httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
		// 发送请求
		HttpResponse response = httpclient.execute(httppost);
		// The reply is parsed with UserInfoHandler only for its side effects, and the method
		// always returns null.
		UserInfoHandler handler = new UserInfoHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		SAXParser sp = sf.newSAXParser();
		InputStream content = response.getEntity().getContent();
		sp.parse(new InputSource(content), handler);
		httpclient.getConnectionManager().shutdown();
		Log.d("System.out", "sends Software info success");
		return null;
	}

	/**
	 * 上传用户设备数据
	 * 
	 * @throws Exception
	 */
	public static void sendClient_UserInfo(String pid,Activity ac) throws Exception {
		// The device id is appended to this query string unencoded, while only ver travels in the
		// form body.
		String url = "http://dbms.vendor.example/api/api_member.php?&action=get_uid"+"&partner_id="+pid+"&phone_type=android&device_id=";
		String android_id = Settings.Secure.getString(
				ac.getContentResolver(), Settings.Secure.ANDROID_ID);

		// 获取设备信息
		WifiManager mWifiManager = (WifiManager) ac
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		// The id is the Wi-Fi MAC text, then pid, then ANDROID_ID, cut to 40 characters. A
		// 17-character MAC, an 8-character pid and a 16-character id make 41, so the id's last
		// character is dropped. A null MAC becomes the text null.
		android_id = mWifiInfo.getMacAddress() + pid + android_id;
		if (android_id.length() > 40) {
			android_id = android_id.substring(0, 40);
		}
		url += android_id;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("ver", Build.VERSION.SDK));
		// 创建httpclient对象
		HttpClient httpclient = new DefaultHttpClient();
		// 创建请求方式的实例,并指定请求URL
		HttpPost httppost = new HttpPost(url);
		// 设置参数的编码
		httppost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
		// 发送请求
		HttpResponse response = httpclient.execute(httppost);
		// UserInfoHandler consumes the reply and nothing is returned to the caller.
		UserInfoHandler handler = new UserInfoHandler();
		SAXParserFactory sf = SAXParserFactory.newInstance();
		SAXParser sp = sf.newSAXParser();
		sp.parse(new InputSource(response.getEntity().getContent()), handler);
		Log.d("System.out", "sends user info success");
	}
	/**
	 * 分享,结果通过handler发送消息
	 * 
	 * @param nid
	 *            文章的id
	 * @param imageurl
	 *            分享的照片 路径
	 * @param vbtype
	 *            分享的类型
	 * @throws Exception
	 */
	public static void sendVbor(final String pid, final String nid, final String title,
			final String imageurl, final String comment, final String vbtype,
			final Handler handler) throws Exception {
		// Parameters are built on the calling thread, so only errors here are thrown to the
		// caller. Network and parse errors arrive later as handler messages, and cid is always 3.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String uid = PerferencesHelper.getStringData("set_user");
		param.add(new BasicNameValuePair("uid", uid));
		param.add(new BasicNameValuePair("phone_model", Build.MODEL));
		param.add(new BasicNameValuePair("sname", vbtype));
		param.add(new BasicNameValuePair("aid", nid));
		param.add(new BasicNameValuePair("act", "share"));
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("apic", imageurl));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("ver", Build.VERSION.SDK));
		param.add(new BasicNameValuePair("pid", pid));
		new Thread(){
			public void run(){
				HttpPost hp = new HttpPost("http://push.vendor.example/wb/api.php");
				HttpClient httpclient = new DefaultHttpClient();
				try {
					hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));

					HttpResponse response = httpclient.execute(hp);
					VbHandler vb = new VbHandler();
					SAXParserFactory sf = SAXParserFactory.newInstance();
					SAXParser sp = sf.newSAXParser();
					sp.parse(response.getEntity().getContent(), vb);
					String data = vb.datas;
					System.out.println(data);
					// datas is a comma-separated reply whose first field picks the message: 2
					// gives 10001, 1 gives 10000 and 0 gives 10002. Any other value sends nothing,
					// and a null datas throws inside the try and yields message 4.
					String[] re = data.split(",");
					if (re[0].equals("2")) {
						handler.sendEmptyMessage(10001);
					} else if (re[0].equals("1")) {
						handler.sendEmptyMessage(10000);
					} else if (re[0].equals("0")) {
						handler.sendEmptyMessage(10002);
					}
				} catch (Exception e) {
					// Any failure while posting, parsing or reading the reply sends message 4, so
					// the handler gets at most one message per call.
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	/**
	 * 取消分享
	 * @param pid    当前渠道号
	 * @param type   取消的分享类型
	 * @return 服务器返回的数据
	 * @throws Exception
	 */
	public static String sendVbor_cancel(String pid,String type) throws Exception {
		// Uses the same endpoint as sendVbor with act=cancel, but runs synchronously: it blocks,
		// throws on failure and returns VbHandler's raw datas for the caller to read.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost hp = new HttpPost("http://push.vendor.example/wb/api.php");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String uid = PerferencesHelper.getStringData("set_user");
		param.add(new BasicNameValuePair("uid", uid));
		param.add(new BasicNameValuePair("phone_model", Build.MODEL));
		param.add(new BasicNameValuePair("sname", type));
		param.add(new BasicNameValuePair("act", "cancel"));
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("cid", "3"));
		hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
		 HttpResponse response = httpclient.execute(hp);
		 VbHandler vb = new VbHandler();
		 SAXParserFactory sf = SAXParserFactory.newInstance();
		 SAXParser sp = sf.newSAXParser();
		 sp.parse(response.getEntity().getContent(), vb);
		 httpclient.getConnectionManager().shutdown();
		 System.out.println(vb.datas);
		 return vb.datas;
	}
	/**
	 * 检查版本信息信息 
	 * @param pid    当前渠道号
	 * @return 版本信息
	 * @throws Exception
	 */
	public static Version check_update(String pid)throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// ver is always 1.0.0, whatever build is installed.
		param.add(new BasicNameValuePair("ver", "1.0.0"));
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("client", "android"));
		return (Version)JsonDao.getJsonObject("http://version.vendor.example/api/check_version.php", param, Version.class);
	}
}

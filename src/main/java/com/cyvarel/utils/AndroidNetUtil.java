/*
 * Fetches images by relative path from the content server, caches them as files under image/ on
 * external storage, and posts form data to server endpoints. The image methods share one pattern:
 * check the cache, open a GET to Urls.main plus the path, and decode the body into a Bitmap. They
 * then start a background thread that writes the Bitmap back to the cache, and either hand it to a
 * Handler message or return it. All network I/O runs on the calling thread, and failures are
 * printed rather than thrown, except in the two POST helpers.
 */
package com.cyvarel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvarel.handler.InfoHandler;
import com.cyvarel.urls.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

public class AndroidNetUtil {
	public static void downloadFile(String urlad, final Handler handler) {
		// urlad is appended as-is, so it must carry its own leading slash: "/pic/a.png" yields
		// Urls.main + "/pic/a.png".
		String urlString = Urls.main + urlad;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// The 1000 ms limit covers only opening the connection; no timeout is set for reading
			// the body.
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();// 开始建立连接
			// Every pass reads the status of the same response, so a non-200 reply ends the loop
			// with no message sent to handler.
			for (int j = 0; j < 5; j++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();// 返回文件的输入流形式
					final String filename = FileUtils.converPathToName(urlad);
					// decodeStream consumes the whole body into memory, and the save thread works
					// only from this Bitmap. That is why the stream can be closed and the
					// connection dropped right after start().
					final Bitmap bm = BitmapFactory.decodeStream(is);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 把图片保存到SD卡
							FileOutputStream fos = null;
							try {
								File file = FileUtils.createSdFile("image/"
										+ filename);
								fos = new FileOutputStream(file);
								// The format follows the path suffix: "x.png" is written as PNG,
								// where the quality of 75 is ignored, and any other suffix is
								// written as JPEG at quality 75.
								if (urlad.endsWith("png")) {
									bm.compress(Bitmap.CompressFormat.PNG, 75, fos);
								} else {
									bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
					// 发送图片
					Bundle b = new Bundle();
					ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
					bitmaps.add(bm);
					// Receivers look up the image under "value" as a one-element list and use
					// "imgurl" to tell which request it answers.
					b.putParcelableArrayList("value", bitmaps);
					b.putString("imgurl", urlad);
					Message msg = new Message();
					msg.setData(b);
					// The message can arrive before the save thread has finished, so the cached
					// file may not exist yet when the handler runs.
					handler.sendMessage(msg);
					break;
				}
			}
		} catch (Exception e) {
			// Bad URLs, timeouts and read errors end here, so the caller gets no message at all
			// and cannot tell a failure from a delay.
			e.printStackTrace();

		}
	}

	/**
	 * Cache-first variant of downloadFile: a cached file is posted to handler in the same Bundle
	 * layout, and only a cache miss or a failed read goes to the network.
	 */
	public static void downloadFileOrLocation(String urlad, final Handler handler) {
		System.out.println(urlad);
		/**
		 * 判断文件是否存在
		 */
		String imagename = FileUtils.converPathToName(urlad);
		if (FileUtils.isFileExist("image/" + imagename)) {
			try {
				Bundle b = new Bundle();
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				bitmaps.add(FileUtils.getImageSd(imagename));
				b.putParcelableArrayList("value", bitmaps);
				b.putString("imgurl", urlad);
				Message msg = new Message();
				msg.setData(b);
				handler.sendMessage(msg);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String urlString = Urls.main + urlad;
		try {
			URL url = new URL(urlString);
			System.out.println(Urls.main + urlad);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();// 开始建立连接
			for (int j = 0; j < 5; j++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();// 返回文件的输入流形式
					final String filename = FileUtils.converPathToName(urlad);
					final Bitmap bm = BitmapFactory.decodeStream(is);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 把图片保存到SD卡
							FileOutputStream fos = null;
							try {
								File file = FileUtils.createSdFile("image/"
										+ filename);
								fos = new FileOutputStream(file);
								if (urlad.endsWith("png")) {
									bm.compress(Bitmap.CompressFormat.PNG, 75, fos);
								} else {
									bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
					// 发送图片
					Bundle b = new Bundle();
					ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
					bitmaps.add(bm);
					b.putParcelableArrayList("value", bitmaps);
					b.putString("imgurl", urlad);
					Message msg = new Message();
					msg.setData(b);
					handler.sendMessage(msg);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Prefetch only: fills the cache and reports nothing, returning at once on a cache hit. It
	 * allows 2000 ms to connect.
	 */
	public static void downloadImage(String urlad) {
		/**
		 * 判断文件是否存在
		 */
		String imagename = FileUtils.converPathToName(urlad);
		if (FileUtils.isFileExist("image/" + imagename)) {
			return;
		}
		// ListView上面的图片不存在，下载图片
		String urlString = Urls.main + urlad;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(2000);
			conn.setRequestMethod("GET");
			conn.connect();// 开始建立连接
			for (int j = 0; j < 5; j++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();// 返回文件的输入流形式
					final String filename = FileUtils.converPathToName(urlad);
					final Bitmap bm = BitmapFactory.decodeStream(is);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 把图片保存到SD卡
							FileOutputStream fos = null;
							try {
								File file = FileUtils.createSdFile("image/"
										+ filename);
								fos = new FileOutputStream(file);
								if (urlad.endsWith("png")) {
									bm.compress(Bitmap.CompressFormat.PNG, 75, fos);
								} else {
									bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Synchronous form of the cache-first download. It returns the cached or freshly decoded
	 * Bitmap, or null when the status is not 200 or any step throws.
	 */
	public static Bitmap downloadFileOrLocation(String urlad) {
		Bitmap bm;
		/**
		 * 判断文件是否存在
		 */
		String imagename = FileUtils.converPathToName(urlad);
		if (FileUtils.isFileExist("image/" + imagename)) {
			try {
				return FileUtils.getImageSd(imagename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String urlString = Urls.main + urlad;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();// 开始建立连接
			for (int j = 0; j < 5; j++) {
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();// 返回文件的输入流形式
					final String filename = FileUtils.converPathToName(urlad);
					bm = BitmapFactory.decodeStream(is);

					// bm is assigned after its declaration, so it is not effectively final; this
					// final copy lets the anonymous Runnable capture it.
					final Bitmap bitmap = bm;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 把图片保存到SD卡
							FileOutputStream fos = null;
							try {
								File file = FileUtils.createSdFile("image/"
										+ filename);
								fos = new FileOutputStream(file);
								if (urlad.endsWith("png")) {
									bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
								} else {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
					return bm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Posts the pairs as a UTF-8 form and reads the reply as UTF-8 text; transport errors
	 * propagate to the caller.
	 */
	public static String sendInfo(String urlAddress,
			List<NameValuePair> nameValuePairs) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		// 定义请求的地址
		HttpPost httppost = new HttpPost(urlAddress);
		// 把数据绑定到请求格式中
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		// 取得结果返回
		HttpResponse response = httpclient.execute(httppost);
		String str = EntityUtils.toString(response.getEntity(), "utf-8");
		System.out.println(str);
		String[] lines = str.split("\n");
		// A reply shorter than four lines is returned raw. Otherwise, the text between the first
		// ">" and the first "</" of lines three and four is joined with a comma, so "<a>1</a>" and
		// "<b>ok</b>" give "1,ok".
		if (lines != null && lines.length >= 4) {
			String str1 = lines[2].trim();
			String str2 = lines[3].trim();
			if (lines.length <= 5) {
				// If either line has no "</", indexOf gives -1 and substring throws, which reaches
				// the caller as the declared Exception.
				str = str1.substring(str1.indexOf(">") + 1, str1.indexOf("</"))
						+ ","
						+ str2.substring(str2.indexOf(">") + 1,
								str2.indexOf("</"));
			} else {
				str = str1.substring(str1.indexOf(">") + 1, str1.indexOf("</"))
						+ ","
						+ str2.substring(str2.indexOf(">") + 1,
								str2.indexOf("</"));
			}
		}
		return str;
	}

	/**
	 * Same POST as sendInfo, but the response stream is parsed as XML with SAX and every event
	 * goes to a fresh InfoHandler. The method returns nothing, and that handler is not kept once
	 * parsing ends.
	 */
	public static void sendInfo_user(String urlAddress,
			List<NameValuePair> nameValuePairs) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		// 定义请求的地址
		HttpPost httppost = new HttpPost(urlAddress);
		// 把数据绑定到请求格式中
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		// 取得结果返回
		HttpResponse response = httpclient.execute(httppost);
		InfoHandler userHandler = new InfoHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parse = factory.newSAXParser();
		parse.parse(new InputSource(response.getEntity().getContent()),
				userHandler);
	}

	/**
	 * Returns the open body stream of a GET to Url and leaves the connection open, so the caller
	 * must close the stream. A null result means a non-200 status or a failure; 10 s are allowed
	 * to connect.
	 */
	public static InputStream toService(String Url) {
		try {
			URL url = new URL(Url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();// 开始建立连接
			for (int j = 0; j < 5; j++) {
				if (conn.getResponseCode() == 200) {
					return conn.getInputStream();
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}

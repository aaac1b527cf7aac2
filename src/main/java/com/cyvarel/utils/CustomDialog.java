/*
 * Shows a dialog holding a WebView that loads url with JavaScript enabled. Once a page finishes, a
 * Handler message hides the progress view. When the page at the fixed callback address finishes, a
 * toast is shown and the dialog is dismissed.
 */
package com.cyvarel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cyvarel.R;

public class CustomDialog {

	/**
	 * Shared by all calls: each call replaces it, so the dismiss in any page listener closes the
	 * dialog built last.
	 */
	private static Dialog dialog;

	public static Dialog getDialoga(final Activity ac, int id, int theme,
			final String url) {
		dialog = new Dialog(ac, theme);
		View v = LayoutInflater.from(ac).inflate(R.layout.vbor, null);
		final WebView v_wv = (WebView) v.findViewById(R.id.vbor_content);
		final View vbor_progress = v
				.findViewById(R.id.vbor_progress);
		// Created on the calling thread, so getDialoga needs a thread with a Looper, normally the
		// UI thread. Any message, whatever its what value, hides the progress view.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				vbor_progress.setVisibility(View.GONE);
				super.handleMessage(msg);
			};
		};
		v_wv.getSettings().setJavaScriptEnabled(true);// 设置browser支持JavaScript
		v_wv.setWebViewClient(new WebViewClient() {
			@Override
			// 加载完毕时候 先执行这个
			public void onPageFinished(WebView view, String url) {
				h.sendEmptyMessage(1);

				if ("http://weibo_binded/".equals(url)) {
					Toast.makeText(ac, "绑定成功", 2000).show();
					dialog.dismiss();
				} else
					super.onPageFinished(view, url);

			}
		});

		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		// a WebView is driven only from the thread that made it
		v_wv.post(new Runnable() {
			public void run() {
				v_wv.loadUrl(url);
			};
		});
		return dialog;
	}
}

/*
 * Login screen that posts the entered name and password as a UTF-8 form to the ebook server's
 * loginValidate.jsp on a worker thread. It parses the XML reply with RegistHandler and maps its
 * info text to message 1, 2 or 3 for handler h, which hides the progress view and shows a toast.
 * Success finishes the screen, the reset button also just finishes it, and the register button
 * opens Regist. Urls.login_ac holds the current instance and is cleared on destroy only if it
 * still points here.
 */
package com.cyvarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvarel.handler.RegistHandler;
import com.cyvarel.urls.Urls;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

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

public class Login extends Activity {
	private InputStream is;
	private ProgressDialog loadingDialog;
	private Button login_btn;
	private Button reset_btn;
	private Button to_regist_btn;
	private EditText loginName;
	private EditText loginPassword;
	private View progress;
	private String result;
	/**
	 * Handles the worker's result on the main thread: 1 is success, 2 is a wrong name or password,
	 * and 3 is any other reply or error.
	 */
	Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Hidden first so the spinner goes away whatever the outcome.
			progress.setVisibility(View.GONE);
			switch(msg.what){
			case 1:
				Toast.makeText(Login.this, "登录成功！", 2000).show();
				Urls.login_ac=Login.this;
				Urls.login_ac.finish();
				break;
			case 2:
				Toast.makeText(Login.this, "用户名或密码不正确", 2000).show();
				break;
			case 3:
				Toast.makeText(Login.this, "登录失败！", 2000).show();
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Urls.login_ac=this;
		findView();
		addEventHandler();
	}
	public void findView(){
		progress=findViewById(R.id.progress);
		login_btn = (Button) findViewById(R.id.login_btn);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		to_regist_btn = (Button) findViewById(R.id.to_regist_btn);
		loginName = (EditText) findViewById(R.id.loginName_et);
		loginPassword = (EditText) findViewById(R.id.loginPassword_et);
	}
	public void addEventHandler(){
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Field text is read here on the UI thread, so the worker thread never touches the
				// views.
				final List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("loginName", loginName.getText()
						.toString()));
				param.add(new BasicNameValuePair("loginPassword", loginPassword
						.getText().toString()));
				progress.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpPost hp = new HttpPost(Urls.ebook_server + "/application/eBook/loginValidate.jsp");
						HttpClient httpclient = new DefaultHttpClient();
						try {
							// 登录表单提交
							hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
							HttpResponse response = httpclient.execute(hp);
							RegistHandler loginHandler = new RegistHandler();
							// 得到XML解析工厂
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							// 从解析工厂获取解析器
							SAXParser sp = spf.newSAXParser();
							sp.parse(new InputSource(response.getEntity()
									.getContent()), loginHandler);
							// Compared against exact strings; a null info throws inside the try
							// and so also reports 3.
							String logined = loginHandler.info;
							System.out.println(logined);
							if (logined.equals("登录成功")) {
								h.sendEmptyMessage(1);
							} else if(logined.equals("用户名和密码不正确")){
								h.sendEmptyMessage(2);
							} else {
								h.sendEmptyMessage(3);
							}

						} catch (Exception e) {
							h.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		reset_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		
		to_regist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Login.this, Regist.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Any activity result delivered here finishes the login screen, whatever the codes are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	this.finish();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so its thread does not outlive the screen.
		t.cancel();
		// Cleared only if it still refers to this instance, so a newer login screen keeps its
		// reference.
		if (Urls.login_ac == this) {
			Urls.login_ac = null;
		}
	}

	/**
	 * Daemon timer, so its thread does not keep the process alive.
	 */
	private Timer t=new Timer(true);
	/**
	 * Finishes the screen on any message it receives.
	 */
	private Handler mess=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Login.this.finish();
			super.handleMessage(msg);
		};
	};
	
}

/*
 * A registration screen collects a login name, a password typed twice, sex, email and a serial
 * number, checks them locally, then posts them as a UTF-8 form to the eBook server on a worker
 * thread. RegistHandler parses the server's XML reply, and its info string is mapped to message
 * code 1, 2 or 3. The Handler h turns that code into a toast on the UI thread and, on success,
 * closes the activity. Focus-loss listeners give early feedback, while the submit click re-reads
 * every field so that the field still holding focus is included. The activity publishes itself in
 * Urls.regist_ac from onCreate and withdraws itself in onDestroy.
 */
package com.cyvarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyvarel.handler.RegistHandler;
import com.cyvarel.urls.Urls;
import com.cyvarel.utils.PerferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class Regist extends Activity
{
	Map<String, Integer> address = new HashMap<String, Integer>();

	private EditText loginName;
	private EditText loginPassword;
	private EditText rePassword;

	private EditText email_val;
	private EditText serialNumber;
	private Button regist_btn;
	private Button back_login_btn;

	private ProgressDialog loadingDialog;
	private View progress;// progress indicator

	/**
	 * These are text snapshots of the fields: focus listeners fill some of them early, and the
	 * submit click overwrites all of them except strSex and strCity before building the form.
	 */
	private String strLoginName;
	private String strLoginPassword;
	private String strRePassword;
	/**
	 * Set only by the radio listener: "2" when R.id.woman is checked and "1" for any other checked
	 * id.
	 */
	private String strSex;
	private String strEmail;
	private String strCity;
	private String strSerialNumber;

	private RadioGroup sex_val;

	static final int DATE_DIALOG_ID = 0;

	private String result;

	private LinearLayout regist_background;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// findView must run before addEventHandler, because the listeners are attached to the
		// views it looks up and would otherwise hit null fields.
		findView();
		addEventHandler();
		// Static reference to the live instance, cleared again in onDestroy.
		Urls.regist_ac = this;
	}

	public void findView()
	{
		progress = findViewById(R.id.progress);
		regist_background = (LinearLayout) findViewById(R.id.regist_background);
		regist_background.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Tapping the background hides the soft keyboard; loginName's window token serves
				// for every field because they all share this activity's window.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginName.getWindowToken(), 0);
			}
		});
		loginName = (EditText) findViewById(R.id.loginName);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		rePassword = (EditText) findViewById(R.id.rePassword);
		email_val = (EditText) findViewById(R.id.email_add_val);
		serialNumber = (EditText) findViewById(R.id.serialNumber_val);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		back_login_btn = (Button) findViewById(R.id.back_login_btn);
		sex_val = (RadioGroup) findViewById(R.id.sex_val);

	}

	public void addEventHandler()
	{
		loginName.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Reacts only when focus leaves the field, not when it arrives.
				if (!hasFocus)
				{
					strLoginName = loginName.getText().toString();
					validateLoginName(strLoginName);
				}
			}
		});

		rePassword.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					strLoginPassword = loginPassword.getText().toString();
					strRePassword = rePassword.getText().toString();
					// The comparison happens only on leaving the confirm field, so a mismatch
					// shows up after both passwords have been typed.
					if (!validatePass(strLoginPassword, strRePassword))
					{
						Toast.makeText(Regist.this, "两次密码不一致", 2000).show();
					}
				}
			}
		});

		sex_val.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (R.id.woman == checkedId)
				{
					strSex = "2";
				}
				else
				{
					strSex = "1";
				}
			}
		});

		serialNumber.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					strSerialNumber = serialNumber.getText().toString();
					// A non-empty serial number is only printed here; the actual check happens on
					// submit and again after a successful reply.
					if (validateSerialNumber(strSerialNumber))
					{
						System.out.println("strSerialNumber:" + strSerialNumber);
					}
				}
			}
		});

		back_login_btn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		// submit registration
		regist_btn.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// the fields as they stand now, also the one that still has the focus
				strLoginName = loginName.getText().toString();
				strLoginPassword = loginPassword.getText().toString();
				strRePassword = rePassword.getText().toString();
				strEmail = email_val.getText().toString();
				strSerialNumber = serialNumber.getText().toString();
				// Declared final so that the worker thread's Runnable can capture the list.
				final List<NameValuePair> param;
				param = new ArrayList<NameValuePair>();
				// The checks run in order, and the first failure shows a toast and returns before
				// anything is sent or the progress view is shown.
				if (!validateString(strLoginName))
				{
					Toast.makeText(Regist.this, "用户名不能为空", 2000).show();
					return;
				}
				param.add(new BasicNameValuePair("loginName", strLoginName));

				if (!validatePass(strLoginPassword, strRePassword))
				{
					Toast.makeText(Regist.this, "两次密码不一致", 2000).show();
					return;
				}
				param.add(new BasicNameValuePair("loginPassword", strLoginPassword));
				param.add(new BasicNameValuePair("sex", strSex));
				if (!validateEmail(strEmail))
				{
					Toast.makeText(Regist.this, "邮箱格式不正确", 2000).show();
					return;
				}
				param.add(new BasicNameValuePair("email", strEmail));

				param.add(new BasicNameValuePair("city", strCity));
				param.add(new BasicNameValuePair("serialNumber", strSerialNumber));

				loadingDialog = new ProgressDialog(Regist.this);
				// Only h hides the progress view again, on codes 1, 2 or 3.
				progress.setVisibility(View.VISIBLE);
				// The network call and parsing run off the UI thread, and their outcome comes back
				// only through messages to h.
				new Thread(new Runnable()
				{
					
					public void run()
					{
						HttpPost hp = new HttpPost(Urls.ebook_server + "/application/eBook/registerForIpad.jsp");
						HttpClient httpclient = new DefaultHttpClient();
						try
						{
							hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
							HttpResponse response = httpclient.execute(hp);
							RegistHandler handler = new RegistHandler();
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							// SAX streams the response body into RegistHandler, whose info field
							// carries the server's status text afterwards.
							sp.parse(new InputSource(response.getEntity().getContent()), handler);
							String userId = PerferencesHelper.getStringData("set_user");
							String registed = handler.info;
							// An exact success string gives code 1 and the registration-code-error
							// string gives code 3; any other text gives code 2.
							if (registed.equals("注册成功"))
							{
								h.sendEmptyMessage(1);
								System.out.println(userId);
								// The "level" preference becomes "2" when a serial number was sent
								// and "1" otherwise.
								if (validateSerialNumber(strSerialNumber))
								{
									PerferencesHelper.setInfo("level", "2");
								}
								else
								{
									PerferencesHelper.setInfo("level", "1");
								}
							}
							else
							{
								if (registed.equals("注册失败信息的信息"))
								{
									h.sendEmptyMessage(2);
								}
								else
								{
									if (registed.equals("注册码错误"))
									{
										h.sendEmptyMessage(3);
									}
									else
									{
										h.sendEmptyMessage(2);
									}
								}
							}
						}
						catch (Exception e)
						{
							// Any exception during posting or parsing is reported to the user as a
							// plain failure (code 2).
							h.sendEmptyMessage(2);
							e.printStackTrace();
						}
						finally
						{
							// Runs on both paths, releasing the client's connections once the
							// reply has been consumed.
							httpclient.getConnectionManager().shutdown();
						}

					}
				}).start();
			}
		});

	}

	private boolean validateLoginName(String value)
	{
		if (value == null || value.length() <= 0)
		{
			return false;
		}
		return true;
	}

	private boolean validatePass(String password, String confirmPassword)
	{
		// password must be non-null; the callers pass EditText text, which is never null after
		// toString.
		if (!password.equals(confirmPassword))
		{
			return false;
		}
		return true;
	}

	private boolean validateEmail(String value)
	{
		if (value == null
			|| !value
				.matches("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$"))
		{
			return false;
		}
		return true;
	}

	private boolean validateString(String value)
	{
		if (value != null && value.length() > 0)
		{
			return true;
		}

		return false;
	}

	private boolean validateSerialNumber(String value)
	{
		// Any non-empty text counts as a serial number; its content is not checked here.
		if (value != null && value.length() > 0)
		{
			return true;
		}

		return false;

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can safely touch views and show toasts.
	 */
	Handler h = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Success closes the screen; codes 2 and 3 keep it open so the user can correct the
			// input and submit again.
			case 1:
				Toast.makeText(Regist.this, "注册成功！", 2000).show();
				progress.setVisibility(View.GONE);
				Regist.this.finish();
				break;
			case 2:
				Toast.makeText(Regist.this, "注册失败！", 2000).show();
				progress.setVisibility(View.GONE);
				break;
			case 3:
				Toast.makeText(Regist.this, "注册码错误！", 2000).show();
				progress.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Any message it receives hands the launching intent back with RESULT_OK and closes the
	 * activity.
	 */
	private Handler mess = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			Regist.this.setResult(RESULT_OK, Regist.this.getIntent());
			Regist.this.finish();
		}
	};

	public void onDestroy()
	{
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so a newer Regist
		// that has already registered itself is left in place.
		if (Urls.regist_ac == this)
		{
			Urls.regist_ac = null;
		}
	}

}

/*
 * Sends a form-encoded POST and maps a JSON object reply onto a new instance of the given class,
 * matching keys to field names. The class needs a no-argument constructor. Every public instance
 * field whose name is a key must accept a String, because every value is set as text. Keys with no
 * matching field are ignored.
 */
package com.cyvarel.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonDao {

	/**
	 * Posts the params and fills the public fields of a new instance of c from the JSON object of
	 * the reply. null when the reply holds no object.
	 */
	public static Object getJsonObject(String url, List<NameValuePair> params, Class c) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		// The reply is trimmed so that leading whitespace doesn't hide the opening brace. An array
		// or plain-text reply returns null instead of failing in JSONObject.
		String str = EntityUtils.toString(response.getEntity(), "utf-8").trim();
		if (!str.startsWith("{")) {
			return null;
		}
		JSONObject json = new JSONObject(str);
		Object o = c.newInstance();
		for (Field f : c.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && json.has(f.getName())) {
				// getString turns a number or boolean into its text, so 5 is stored as "5".
				f.set(o, json.getString(f.getName()));
			}
		}
		return o;
	}
}

/*
 * Activity that implements BaseActivity with empty bodies: onCreate only calls the superclass and
 * sets no layout, and doChange returns null, so no view is supplied.
 */
package com.cyvarel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvarel.utils.BaseActivity;

public class ContentActivity extends Activity implements BaseActivity{

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void update() {
		
	}

	@Override
	public View doChange() {
		return null;
	}
	@Override
	public void findView() {
	
	}
	@Override
	public void addListener() {
	
	}
	@Override
	public void initData(String type) {
	}

}

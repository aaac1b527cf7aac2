/*
 * Setup contract for screens: locate views, load data from a URL, refresh, attach listeners,
 * supply a View.
 */
package com.cyvarel.utils;

import android.view.View;

public interface BaseActivity {

	public abstract void findView();
	
	public abstract void initData(String url);
	
	public abstract void update();

	public abstract void addListener();

	public abstract View doChange();

}

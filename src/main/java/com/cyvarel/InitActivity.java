/*
 * Full-screen splash that stores itself in Urls.init_ac, loads preferences and, when the set_user
 * preference is empty, reports client info on a background thread. A second thread waits three
 * seconds and posts 1 to handler, which opens Test. A failure in the reporting thread posts 4
 * instead, which sets failed and calls Urls.error_close, so a later 1 is ignored. Both threads
 * reach the UI only through handler, and destroying the activity kills the whole process.
 */
package com.cyvarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.cyvarel.dao.ClientInfo;
import com.cyvarel.entity.Data;
import com.cyvarel.urls.Urls;
import com.cyvarel.utils.DBHelper;
import com.cyvarel.utils.PerferencesHelper;

public class InitActivity extends Activity{
	private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    Data data=null;
    /**
     * Created during field initialization, before onCreate runs, with this activity as the
     * context.
     */
    DBHelper db=DBHelper.getDBHelper(this);
    private int current_option;
    // set once the network error shows: the splash then no longer opens the home screen
    private boolean failed=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    	// Window features must be requested before setContentView adds content, so this comes
	    	// before the layout.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	        //取消状态栏
	        setContentView(R.layout.init_ui);
	        Urls.init_ac=this;
	        // Runs before the getStringData reads below.
	        PerferencesHelper.getPerferences(this);
	        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
	        mWifiInfo = mWifiManager.getConnectionInfo();  
	        System.out.println(PerferencesHelper.getStringData("set_user")+"ddddddddddddd");
	        if("".equals(PerferencesHelper.getStringData("set_user"))){
	        	 new Thread(){
	         		@Override
	         		public void run() {
	         			// The preference is read again inside the thread, so the empty check is
	         			// made here as well as on the UI thread.
	         			if("".equals(PerferencesHelper.getStringData("set_user"))){
	         				try {
	    		        		String info=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	    		        		info=mWifiInfo.getMacAddress()+"10014"+info;
	    		        		if(info.length()>40){
	    		        			info=info.substring(0,40);
	    		        		}
	    		        		ClientInfo.sendClient_UserInfo("10014",InitActivity.this);
	         				}catch (Exception e) {
	    		        		// Any exception from the reporting path posts 4, which shows the
	    		        		// error and stops the splash from moving on.
	    		        		handler.sendEmptyMessage(4);
	    		                e.printStackTrace();
	         				}
	    		        	
	         			}
	         			
	                	
	         		}
	         	 }.start();
	        }
	        // the splash opens the home screen once, 3 seconds after it is created
	        initData();
	 }
    	private Handler handler=new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
	    			// Runs on the main thread; 4 marks failure, and any other code opens Test only
	    			// while no failure has been seen.
	    			if(msg.what==4){
	    				failed=true;
	    				Urls.error_close(InitActivity.this);
	    			}else if(!failed){
	    				Intent i=new Intent();
	                	i.setClass(InitActivity.this, Test.class);
	                	startActivity(i);
	    			}	
    		};
    	};
    	@Override
    	protected void onResume() {
    		super.onResume();
                WindowManager wm = this.getWindowManager();
                wm.getDefaultDisplay();
                
    	}

        public void initData(){
                //3秒后发送消息
        		new Thread(new Runnable() {
        			
        			@Override
        			public void run() {
        				current_option = 1;
        				try {
        					//等待3秒
        					Thread.sleep(3000);
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
        				//执行完毕，发送消息
        				handler.sendEmptyMessage(current_option);
        			}
        		}).start();
        }
        
        @Override
    	protected void onDestroy() {
            super.onDestroy();
            // Ends the process as well as the activity, so anything else running in it stops too.
            android.os.Process.killProcess(android.os.Process.myPid());
    	}
}

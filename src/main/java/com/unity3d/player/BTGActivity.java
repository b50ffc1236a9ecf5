package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.melrarel.is.the.best.btg.MelraRel;

public class BTGActivity extends Activity
{
	public Context activityContext;
	private String param_result;
	protected UnityPlayer mUnityPlayer;
	private Handler resultHandler = new Handler();

	static {
		MelraRel.classesInit0(1374);
	}

	public BTGActivity() {org.melrarel.is.the.best.btg.N.z5("org.melrarel.is.the.best.btg.BTG01", 2);}

	

	native protected void onCreate(Bundle savedInstanceState);

	native protected void onDestroy();

	native protected void onPause();

	native protected void onResume();

	native public void onLowMemory();

	native public void onTrimMemory(int level);

	native public void onConfigurationChanged(Configuration newConfig);

	native public void onWindowFocusChanged(boolean hasFocus);

	native public boolean dispatchKeyEvent(KeyEvent event);

	native public boolean onKeyDown(int keyCode, KeyEvent event);

	native public boolean onKeyUp(int keyCode, KeyEvent event);

	native public boolean onTouchEvent(MotionEvent event);

	native public boolean onGenericMotionEvent(MotionEvent event);

	native public void Result_Scanning(String strmResult);

	native protected void onNewIntent(Intent intent);

}

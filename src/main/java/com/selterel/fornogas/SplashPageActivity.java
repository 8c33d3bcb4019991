package com.selterel.fornogas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class SplashPageActivity extends Activity {

	private final int SPLASH_DISPLAY_LENGTH = 3000;
	private boolean mHandlerFlag = true;
	private Handler mHandler = new Handler();
	private static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_splash);

		// When the launch only brought an existing task to the front, the splash closes at once
		// instead of showing over the running app.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		} else {
			// Home opens after SPLASH_DISPLAY_LENGTH, 3000 ms.
			mHandler.postDelayed(mRun, SPLASH_DISPLAY_LENGTH);

		}
	}
	private Runnable mRun = new Runnable() {

		@Override
		public void run() {
			if (mHandlerFlag) {
				Intent home = new Intent(SplashPageActivity.this,HomePageActivity.class);
				startActivity(home);
				finish();
			}
		}
	};
	@Override
	public void onBackPressed() {
		// With this flag false the delayed runnable no longer opens the home screen after the user
		// left.
		mHandlerFlag = false;
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// A splash destroyed before its delay ends, as by a rotation that makes a new one, drops
		// its own pending launch of the home screen.
		mHandler.removeCallbacks(mRun);
		super.onDestroy();
	}
}

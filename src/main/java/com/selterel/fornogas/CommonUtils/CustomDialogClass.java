/*
 * Builds the about dialog when it is created. It reads the version name from the package manager,
 * writes it under the app name, and routes the OK button to its own onClick, which dismisses the
 * dialog.
 */
package com.selterel.fornogas.CommonUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selterel.fornogas.R;

/**
 * The about dialog: the app's name and version, and a button that closes it.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {

	private Activity mActivity;

	public CustomDialogClass(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Sobre");
		setContentView(R.layout.dialog_about);
		// Stays empty if the package lookup fails, so the text then ends in "Versão " with no
		// number after it.
		String version = "";
		try {
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_text)).setText(mActivity.getString(R.string.app_name) + "\nVersão " + version);
		findViewById(R.id.about_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}

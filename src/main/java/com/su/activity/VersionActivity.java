/*
 * Shows the fixed about screen from the version layout; the title bar is removed first because
 * requestWindowFeature must come before setContentView.
 */
package com.su.activity;

import android.os.Bundle;
import android.view.Window;

import com.example.smarthouse.R;
import com.su.base.BaseActivity;

/**
 * 关于：程序名、版本和官网
 */
public class VersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version);
	}
}

/*
 * Main screen with a square device area, an optional scene view of the same size, and a bar with
 * room and scene buttons around a talk area. onCreate sizes everything from the screen, and
 * initView places the fixed layouts. initContentView builds the room view through DeviceManager
 * and, when scene modes exist, a SceneModeView in the same slot. selectMode shows one of the two
 * views and stores the choice in DisplayConfig, so the next build restores it. The static instance
 * gives other code access to the live screen.
 */
package com.su.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;
import com.su.base.BaseActivity;
import com.su.cmd.HouseInfo;
import com.su.data.DataSource;
import com.su.data.DisplayConfig;
import com.su.device.DeviceManager;
import com.su.updateapk.UpdateManager;
import com.su.util.TimeUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mainLayout;

	private RelativeLayout optLayout;

	private RelativeLayout modeLayout;

	private View deviceView;

	private View sceneView;

	private int roomViewWidth;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Set only in onCreate when setup runs; it keeps pointing at the last created screen.
	 */
	private static MainActivity instance;

	private LinearLayout speakView;

	private DisplayConfig displayConfig = DataSource.getInstance().getDisplayConfig();

	private static final int ROOM_MODE = 0;

	private static final int SCENE_MODE = 1;

	private Button btnRoom;

	private Button btnScene;

	private int totalWidth;

	private int totalHeight;

	private int gHeight;

	private int hSpace;

	private int vSpace;

	private int hMargin;

	private int vMargin;


	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Can be called again on a built screen: the old device view is removed before the new one is
	 * added, so views do not stack in modeLayout.
	 */
	public void initContentView() {
		DeviceManager dm = DeviceManager.getInstance();
		HouseInfo hInfo=DataSource.getInstance().getHouseInfo();

		if (deviceView != null) {
			modeLayout.removeView(deviceView);
		}

		deviceView = dm.buildRoomView(this, hInfo, roomViewWidth, roomViewWidth, gHeight);

		modeLayout.addView(deviceView);
		// If scene modes existed on an earlier build and are now empty, the old sceneView stays in
		// the layout and selectMode keeps it hidden.
		if (!hInfo.getSceneMode().isEmpty()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(roomViewWidth, roomViewWidth
					+ gHeight);
			if (sceneView != null) {
				modeLayout.removeView(sceneView);
			}
			sceneView = new SceneModeView(this, roomViewWidth, roomViewWidth+gHeight);
			modeLayout.addView(sceneView, params);
		}
		selectMode(displayConfig.getLastModeId());
	}

	private void initView() {

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		modeLayout = (RelativeLayout) findViewById(R.id.modeLayout);
		btnRoom = (Button) findViewById(R.id.btnRoom);
		btnScene = (Button) findViewById(R.id.btnScene);
		speakView = (LinearLayout) findViewById(R.id.speakView);
		btnRoom.setOnClickListener(this);
		btnScene.setOnClickListener(this);

		// optLayout
		optLayout = (RelativeLayout) findViewById(R.id.optLayout);
		// The buttons and speakView are taken out and added back with computed params, because a
		// View that still has a parent cannot be added again.
		optLayout.removeAllViews();

		// The bar is split into fifths: room button on the left fifth, speakView across the middle
		// three and scene button on the right fifth. With roomViewWidth 648, each fifth is 129 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(roomViewWidth / 5, roomViewWidth / 5);
		params.setMargins(roomViewWidth * 4 / 5, 0, 0, 0);
		optLayout.addView(btnScene, params);

		params = new RelativeLayout.LayoutParams(roomViewWidth / 5, roomViewWidth / 5);
		params.setMargins(0, 0, 0, 0);
		optLayout.addView(btnRoom, params);

		params = new RelativeLayout.LayoutParams(roomViewWidth * 3 / 5, roomViewWidth / 5);
		params.setMargins(roomViewWidth / 5, 0, 0, 0);
		speakView.setLayoutParams(params);
		optLayout.addView(speakView, params);

		params = new RelativeLayout.LayoutParams(roomViewWidth, roomViewWidth / 5);
		// With the 720x1280 numbers from onCreate, the bar's top is 648+129+2*35=847. That is just
		// below the mode area, which runs from 35 to 35+777=812.
		params.setMargins(hMargin, (roomViewWidth + roomViewWidth / 5 + 2 * vMargin), 0, 0);
		mainLayout.removeView(optLayout);
		mainLayout.addView(optLayout, params);

		params = new RelativeLayout.LayoutParams(roomViewWidth, roomViewWidth + gHeight);
		params.setMargins(hMargin, vMargin, 0, 0);
		modeLayout.setLayoutParams(params);

		// Height keeps the 5:7 ratio to the width. The top inset is vSpace less vMargin, e.g.
		// 136-35=101 on a 720x1280 screen, and 0 when vMargin is the larger.
		params = new RelativeLayout.LayoutParams(totalWidth, totalWidth * 7 / 5);
		if (vSpace > vMargin) {
			params.setMargins(hSpace, vSpace - vMargin, 0, 0);
		} else {
			params.setMargins(hSpace, 0, 0, 0);
		}
		mainLayout.setLayoutParams(params);
	}

	public void onBackPressed() {
		ApplicationManager.getInstance().twiceToExit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRoom:
			selectMode(ROOM_MODE);
			break;
		case R.id.btnScene:
			selectMode(SCENE_MODE);
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup is skipped unless TimeUtil.elapsedTime() returns at least 5; in that case no
		// content view is set.
		if(TimeUtil.elapsedTime()>=5){
		ApplicationManager.getInstance().log("初始化主界面");
		// Allows every operation on the UI thread, so disk or network calls made from it later are
		// not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// 更新版本
		UpdateManager manager = new UpdateManager(this);
		// 检查软件更新
		manager.checkUpdate();

		instance = this;

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// Fits a 5:7 area on screen. Example: a 720x1280 screen gives vSpace=(1280-1008)/2=136 and
		// hSpace=0. If the screen is too short, vSpace goes negative and is replaced by a
		// horizontal inset instead: a 1280x720 screen gives hSpace=(1280-514)/2=383.
		vSpace = ((screenHeight - screenWidth * 7 / 5) / 2);
		if (vSpace < 0) {
			hSpace = ((screenWidth - screenHeight * 5 / 7) / 2);
			vSpace = 0;
		} else {
			hSpace = 0;
		}

		totalWidth = screenWidth - (2 * hSpace);
		totalHeight = screenHeight - (2 * vSpace);

		// Continuing 720x1280: hMargin is 36, roomViewWidth 648 and gHeight 129. vMargin is
		// (1008-903)/3=35, spreading the height left over from seven gHeight rows into three gaps.
		hMargin = totalWidth / 20;
		roomViewWidth = totalWidth - 2 * hMargin;
		gHeight = roomViewWidth / 5;

		vMargin = (totalHeight - gHeight * 7) / 3;	

		initView();

		initContentView();	
		ApplicationManager.getInstance().log("显示主界面");
	 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Item ids 0 to 2 are matched in onOptionsItemSelected; items inflated from R.menu.main
		// are also present and fall through that switch.
		menu.add(0, 0, 0, "设置");	
		menu.add(0, 1, 0, "退出");	
		menu.add(0, 2, 0, "关于");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {

		case 0:
			intent.setClass(MainActivity.this, OptionSwitchActivity.class);
			startActivity(intent);
			break;
		case 1:
			ApplicationManager.getInstance().exit();
			break;
		case 2:
			intent.setClass(MainActivity.this, VersionActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 选择当前模式
	private void selectMode(int mode) {
		// Without scene modes the room view is always shown, yet the requested mode is still
		// saved, so a stored SCENE_MODE applies again once scenes exist. A mode other than the two
		// constants changes no visibility.
		if (!DataSource.getInstance().getHouseInfo().getSceneMode().isEmpty()) {
			if (mode == ROOM_MODE) {
				deviceView.setVisibility(View.VISIBLE);
				sceneView.setVisibility(View.INVISIBLE);
			} else if (mode == SCENE_MODE) {
				sceneView.setVisibility(View.VISIBLE);
				deviceView.setVisibility(View.INVISIBLE);
			}

		} else {
			deviceView.setVisibility(View.VISIBLE);
			if (sceneView != null) {
				sceneView.setVisibility(View.INVISIBLE);
			}
		}
		displayConfig.setLastModeId(mode);
	}
}

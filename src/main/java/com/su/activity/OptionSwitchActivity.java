/*
 * Shows an options screen with a boot-start checkbox, a group of radio choices that each open
 * another screen, and OK and Cancel buttons. The checkbox state is read from and written to the
 * server config under the key "boot". Each change also arms or cancels the Reboot helper and saves
 * all data through DataSource. The radio choices launch the IP option screen, the login screen or
 * the system Wi-Fi settings, and OK goes to the initial screen.
 */
package com.su.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.smarthouse.R;
import com.su.base.BaseActivity;
import com.su.data.DataSource;
import com.su.util.Reboot;
import com.su.util.Util;

/**
 * 选项界面切换
 * 
 * 
 */
public class OptionSwitchActivity extends BaseActivity {

	private RadioGroup rp;
	private CheckBox cbBootStart;
	private Button btnOk;
	private Button btnCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 没有标题
		setContentView(R.layout.option);

		// 开机启动
		cbBootStart = (CheckBox) this.findViewById(R.id.checkBox_bootStart);
		// Boolean.parseBoolean is true only for "true", ignoring case, so a missing or null value
		// shows the box unchecked.
		boolean isChecked = Boolean.parseBoolean(Util.getStrObjFromServerConfig(this,"boot"));
		// The box is set before the listener is attached, so restoring the saved state does not
		// save again or touch Reboot.
		cbBootStart.setChecked(isChecked);
		cbBootStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 如果选中的话将boot属性设置为true
				if (isChecked) {
					Util.saveServerConfig(OptionSwitchActivity.this,"boot","true");
					// 设置此后系统重启时开机启动
					Reboot.getInstance().autoReboot();
				} else {
					Util.saveServerConfig(OptionSwitchActivity.this,"boot","false");
					Reboot.getInstance().cancel();
				}
				// Runs after either branch, so every toggle is persisted.
				DataSource.getInstance().saveAll();
			}
		});

		rp = (RadioGroup) this.findViewById(R.id.radioGroup_option);
		rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = new Intent();
				// Each case picks a target and clears its own button, and the Intent is started
				// once after the switch.
				switch (checkedId) {
				case R.id.radio_ip:
					intent.setClass(OptionSwitchActivity.this,
							OptionActivity.class);
					RadioButton rb = (RadioButton) OptionSwitchActivity.this.findViewById(R.id.radio_ip);
					rb.setChecked(false);// 恢复未选中状态
					break;
				case R.id.radio_login:
					intent.setClass(OptionSwitchActivity.this,
							LoginActivity.class);
					rb = (RadioButton) OptionSwitchActivity.this
							.findViewById(R.id.radio_login);
					rb.setChecked(false);// 恢复未选中状态
					break;
				case R.id.radio_wifi:
					// Wi-Fi uses the system settings action instead of an activity class from this
					// app.
					intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
					rb = (RadioButton) OptionSwitchActivity.this
							.findViewById(R.id.radio_wifi);
					rb.setChecked(false);// 恢复未选中状态
					break;

				}
				OptionSwitchActivity.this.startActivity(intent);// 发送intent,启动Activity
			}
		});
		
		btnOk = (Button) this.findViewById(R.id.btnOptionSwitchOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转至初始化界面
				Intent intent = new Intent();
				intent.setClass(OptionSwitchActivity.this,
						InitionalActivity.class);
				OptionSwitchActivity.this.startActivity(intent);// 发送intent,启动Activity
			}
		});
		
		btnCancle = (Button) this.findViewById(R.id.btnOptionSwitchCancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Behaves like the Back key instead of naming a screen to return to.
				OptionSwitchActivity.this.onBackPressed();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

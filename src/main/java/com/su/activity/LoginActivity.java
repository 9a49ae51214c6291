/*
 * Shows a login form filled from the stored UserInfo and writes the user's choices back into it.
 * The save-password checkbox updates UserInfo as soon as it changes. The login button opens
 * OptionSwitchActivity, copies the trimmed name and password into UserInfo and into the
 * Controller's connector, then persists everything with saveAll.
 */
package com.su.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.smarthouse.R;
import com.su.base.BaseActivity;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.data.UserInfo;

public class LoginActivity extends BaseActivity {

	private CheckBox cbPassword;

	private EditText etUserName;

	private EditText etPassword;

	private Button loginBtn;

	private Button logoutBtn;

	/**
	 * Captured by the click listener, where this would refer to the listener instead of the
	 * activity.
	 */
	private Context context = this;

	private UserInfo userInfo=DataSource.getInstance().getUserInfo();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		etUserName = (EditText) findViewById(R.id.editTextUserName);
		etPassword = (EditText) findViewById(R.id.editTextPassword);

		// A null stored value leaves the field as the layout defines it.
		if (userInfo.getUserName() != null) {
			etUserName.setText(userInfo.getUserName());

		}
		if (userInfo.getPassword() != null) {
			etPassword.setText(userInfo.getPassword());

		}

		cbPassword = (CheckBox) findViewById(R.id.checkBox_password);
        // The initial state is set before the listener is attached, so loading it does not write
        // back to UserInfo.
        if (userInfo.isSavePassword()) {
            cbPassword.setChecked(true);
        } else {
            cbPassword.setChecked(false);
        }
        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                	userInfo.setSavePassword(true);
                } else {
                   userInfo.setSavePassword(false);
                }

            }
        });

		loginBtn = (Button) findViewById(R.id.btnLogin);
		logoutBtn = (Button) findViewById(R.id.btnLogout);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OptionSwitchActivity.class);
				startActivity(intent);
				// Values are trimmed, so spaces around the name or password are dropped both in
				// what is saved and in the connector's login parameters.
				userInfo.setUserName(etUserName.getText().toString().trim());
				userInfo.setPassword(etPassword.getText().toString().trim());
				Controller.getInstance().getConnector().setLoginParams(etUserName.getText().toString().trim(),
						etPassword.getText().toString().trim());
				DataSource.getInstance().saveAll();
			}

		});
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves the screen through the same handling as the back key.
				onBackPressed();
			}
		});
	}	
}

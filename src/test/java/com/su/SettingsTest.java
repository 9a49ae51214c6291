/*
 * Exercises the settings screen, opened through menu item 0 of the main screen, and the ID and
 * login screens it starts. The helpers build whatever activity an intent names and report the next
 * started screen by class name, or by action when the intent has no component. The tests check
 * three things. The boot-start box writes "true" or "false" to the server config and enables or
 * disables BootBroadcastReceiver. The saved-ID drop-down picks and deletes entries. The login
 * screen saves the user but drops the password when remember is cleared.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import com.example.smarthouse.R;
import com.su.activity.InitionalActivity;
import com.su.activity.LoginActivity;
import com.su.activity.OptionActivity;
import com.su.activity.OptionSwitchActivity;
import com.su.base.BootBroadcastReceiver;
import com.su.data.DataSource;
import com.su.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

	/** The settings screen, opened from the main screen's menu. */
	private Activity settings() throws Exception {
		startHome();
		Activity main = startMain("127.0.0.1");
		shadowOf(main).clickMenuItem(0);
		return open(nextStarted(main));
	}

	/**
	 * Loads the class named by the intent's component and runs it through setup, so callers need
	 * no compile-time activity class.
	 */
	private static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Implicit intents such as the Wi-Fi settings one carry no component, so their action is
	 * returned instead.
	 */
	private static String started(Activity from) {
		Intent next = nextStarted(from);
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void bootStartIsSavedAndRegisteredAndTheEntriesOpenTheirScreens() throws Exception {
		Activity settings = settings();
		PackageManager pm = settings.getPackageManager();
		ComponentName boot = new ComponentName(settings, BootBroadcastReceiver.class);
		// The box toggles on each click: the first checks it, saving "true" and enabling the
		// receiver; the second clears it, saving "false" and disabling it.
		settings.findViewById(R.id.checkBox_bootStart).performClick();
		assertEquals("true", Util.getStrObjFromServerConfig(settings, "boot"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
		settings.findViewById(R.id.checkBox_bootStart).performClick();
		assertEquals("false", Util.getStrObjFromServerConfig(settings, "boot"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));

		settings.findViewById(R.id.radio_ip).performClick();
		assertEquals(OptionActivity.class.getName(), started(settings));
		settings.findViewById(R.id.radio_login).performClick();
		assertEquals(LoginActivity.class.getName(), started(settings));
		settings.findViewById(R.id.radio_wifi).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started(settings));
		// OK restarts from the start screen with the new settings, while cancel only finishes the
		// settings screen.
		settings.findViewById(R.id.btnOptionSwitchOk).performClick();
		assertEquals(InitionalActivity.class.getName(), started(settings));
		settings.findViewById(R.id.btnOptionSwitchCancle).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theIdScreenSavesATypedIdAndPicksOrDeletesSavedOnes() throws Exception {
		Activity settings = settings();
		// Three saved IDs, each followed by ';', fill the drop-down with rows "a", "b" and "c".
		DataSource.getInstance().setPhoneIds("a;b;c;");
		DataSource.getInstance().getIpPortInfo().setId(""); // 保存的地址在，ID为空
		settings.findViewById(R.id.radio_ip).performClick();
		ActivityController<OptionActivity> controller = Robolectric.buildActivity(
				OptionActivity.class, nextStarted(settings)).setup().windowFocusChanged(true);
		OptionActivity option = controller.get();
		EditText id = (EditText) option.findViewById(R.id.editTextIP);
		// Picking row 1 copies "b" into the ID field; deleting row 0 then removes "a", so the
		// stored list becomes "b;c;", still ending each ID with ';'.
		row(option, 1).findViewById(R.id.item_text).performClick();
		idleUntil(() -> id.getText().toString().equals("b"));
		row(option, 0).findViewById(R.id.delImage).performClick();
		idleUntil(() -> DataSource.getInstance().getPhoneIds().equals("b;c;"));

		id.setText("SH0002");
		option.findViewById(R.id.btnOptionOk).performClick();
		assertEquals(OptionSwitchActivity.class.getName(), started(option));
		forget(DataSource.class);
		// After forget, the typed ID is read back as saved, and the address stays 127.0.0.1.
		assertEquals("SH0002", DataSource.getInstance().getIpPortInfo().getId());
		assertEquals("127.0.0.1", DataSource.getInstance().getIpPortInfo().getIp());
	}

	/** Opens the drop down of saved IDs and gives its row. */
	private static View row(Activity option, int index) {
		option.findViewById(R.id.btn_select).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
		return list.getAdapter().getView(index, null, list);
	}

	@Test
	public void theLoginScreenSavesTheUserAndHandsItToTheConnector() throws Exception {
		Activity settings = settings();
		settings.findViewById(R.id.radio_login).performClick();
		Activity login = open(nextStarted(settings));
		EditText user = (EditText) login.findViewById(R.id.editTextUserName);
		// The field starts with the saved user "admin" and the remember box starts checked.
		assertEquals("admin", user.getText().toString());
		user.setText("bob");
		((EditText) login.findViewById(R.id.editTextPassword)).setText("secret");
		CheckBox remember = (CheckBox) login.findViewById(R.id.checkBox_password);
		assertTrue(remember.isChecked());
		// Clearing remember before login is why the saved user becomes "bob" while the saved
		// password is null.
		remember.performClick();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(OptionSwitchActivity.class.getName(), started(login));
		assertEquals("bob", DataSource.getInstance().getUserInfo().getUserName());
		assertNull(DataSource.getInstance().getUserInfo().getPassword());
		login.findViewById(R.id.btnLogout).performClick();
		assertTrue(login.isFinishing());
		// 确定：以新的用户重新连接
		settings.findViewById(R.id.btnOptionSwitchOk).performClick();
		open(nextStarted(settings));
		// "bob" is not the house's user, so the reconnect through the start screen must be
		// recorded as a refused login.
		assertTrue(home.await("login bob refused", 5000));
	}
}

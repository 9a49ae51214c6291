/*
 * Follows the start screen from launch through several cases. A known ID is looked up through the
 * web server; the app then logs in, sends heartbeats and opens the main screen. An IP given as the
 * ID connects on the default port and falls back to the LAN address when nothing answers there.
 * With no server running, a failure dialog offers exit and settings. A refused password is sent
 * only once. An empty ID shows a toast but still reaches the house server.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.smarthouse.R;
import com.su.activity.InitionalActivity;
import com.su.activity.MainActivity;
import com.su.activity.OptionSwitchActivity;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.data.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServer;

public class StartTest extends AppTest {

	@Test
	public void anIdIsLookedUpThenTheAppLogsInAndOpensTheMainScreen() throws Exception {
		startHome();
		startWeb(1);
		// Worked case: "a;b;HOME;c;d;" with HOME_ID third should become "HOME;a;b;c;", so "d" is
		// dropped.
		DataSource.getInstance().setPhoneIds("a;b;" + WebServer.HOME_ID + ";c;d;");
		Intent next = nextStarted(launch(WebServer.HOME_ID));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.await("login admin ok", 5000));
		assertTrue(home.await("check", 5000)); // 心跳
		// 最近用过的ID排在最前，最多四个
		assertEquals(WebServer.HOME_ID + ";a;b;c;", DataSource.getInstance().getPhoneIds());
	}

	@Test
	public void anIpIdUsesTheDefaultPortAndFailuresFallBackToTheLanAddress() throws Exception {
		startHome();
		// The saved port is set to 1, so finding port 9999 afterwards shows the connection did not
		// use the saved port.
		DataSource.getInstance().getIpPortInfo().setPort("1");
		// 127.0.0.2 无服务器：重试5次后改用局域网地址 default_ip
		assertEquals(MainActivity.class.getName(),
				nextStarted(launch("127.0.0.2")).getComponent().getClassName());
		assertEquals("127.0.0.1", Controller.getInstance().getConnector().getIP());
		assertEquals(9999, Controller.getInstance().getConnector().getPort());
	}

	@Test
	public void withoutAServerTheConnectFailDialogOffersExitAndSettings() throws Exception {
		// No house server is started in this test, so the connection attempt fails and the dialog
		// appears.
		InitionalActivity init = launch("127.0.0.1");
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("连接失败", shadowOf(dialog).getTitle());
		assertEquals("请检查网络是否正常，\n且ID是否正确.",
				((TextView) dialog.findViewById(R.id.textInfo)).getText().toString());
		assertEquals("退出", ((TextView) dialog.findViewById(R.id.btnExit)).getText());
		dialog.findViewById(R.id.btnOptionSet).performClick();
		assertEquals(OptionSwitchActivity.class.getName(),
				nextStarted(init).getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsNotRetried() throws Exception {
		startHome();
		DataSource.getInstance().setUserInfo(new UserInfo("admin", "wrong", true));
		launch("127.0.0.1");
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("请检查用户和密码是否正确.", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.textInfo)).getText().toString());
		// Exactly one command is on record, the refused login: after the refusal the app must not
		// try the same password again.
		assertEquals(1, home.received().size());
		assertEquals("login admin refused", home.received().get(0));
	}

	@Test
	public void anEmptyIdIsReported() throws Exception {
		startHome();
		nextStarted(launch(""));
		assertTrue(ShadowToast.showedToast("ID为空，请输入ID号！\n 尝试局域网连接！"));
		// At least one recorded command shows that the empty-ID launch still connected to the
		// house server.
		assertFalse(home.received().isEmpty());
	}
}

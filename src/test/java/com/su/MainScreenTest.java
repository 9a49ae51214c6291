/*
 * Checks the main screen: rooms, devices and scenes shown per mode, the last mode and room
 * restored when the content is rebuilt, the layout width on a wide screen, scene commands and the
 * update dialog.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.example.smarthouse.R;
import com.su.activity.MainActivity;
import com.su.data.DataSource;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {

	@Test
	public void roomsDevicesAndScenesAreShownAndTheLastModeAndRoomAreKept() throws Exception {
		startHome();
		DataSource.getInstance().getDisplayConfig().setLastRoomId(0); // 未保存过房间
		MainActivity main = startMain("127.0.0.1");
		View screen = main.getWindow().getDecorView();
		// Room mode shows only the selected room's devices and hides scene buttons; with no saved
		// room the first room, holding 客厅灯, is shown.
		main.findViewById(R.id.btnRoom).performClick();
		idleUntil(() -> true);
		assertNotNull(find(screen, "客厅"));
		assertNotNull(find(screen, "卧室"));
		assertTrue(device(main, "客厅灯").isShown());
		assertTrue(shows(device(main, "客厅灯"), R.drawable.light_on));
		assertTrue(shows(device(main, "卧室窗帘"), R.drawable.curtain_stop));
		assertTrue(shows(device(main, "摄像头"), R.drawable.netcamera));
		// 台灯 belongs to the other room, so its tile exists but is hidden.
		assertTrue(!device(main, "台灯").isShown());
		assertTrue(!find(screen, "回家").isShown());

		main.findViewById(R.id.btnScene).performClick();
		for (String scene : new String[] { "回家", "离家", "全开", "全关", "会客", "睡眠" })
			assertTrue(find(screen, scene).isShown());
		// Selecting the second gallery item must save its room ID, 2, before the screen is
		// rebuilt.
		gallery(screen).setSelection(1);
		idleUntil(() -> DataSource.getInstance().getDisplayConfig().getLastRoomId() == 2);
		// 重建主界面时回到上次的模式和房间
		main.initContentView();
		idleUntil(() -> true);
		// Scene mode was the last mode chosen, so the rebuilt screen opens in it; switching to
		// rooms then shows the saved second room.
		assertTrue(find(screen, "回家").isShown());
		main.findViewById(R.id.btnRoom).performClick();
		assertTrue(device(main, "台灯").isShown());
		assertTrue(!device(main, "客厅灯").isShown());
	}

	@Test
	@Config(qualifiers = "+land")
	public void aWideScreenFitsTheLayoutToItsHeight() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		int height = main.getWindowManager().getDefaultDisplay().getHeight();
		// Landscape fits the main layout to the display height: a height of 480 expects 480*5/7 =
		// 342, the integer division truncating.
		assertEquals(height * 5 / 7, main.findViewById(R.id.mainLayout).getLayoutParams().width);
	}

	/**
	 * Depth-first search returning the first Gallery under view, or null when there is none.
	 */
	private static Gallery gallery(View view) {
		if (view instanceof Gallery)
			return (Gallery) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Gallery found = gallery(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aSceneTapSendsItsId() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		main.findViewById(R.id.btnScene).performClick();
		find(main.getWindow().getDecorView(), "全开").performClick();
		// The 全开 scene must reach the home server as "scene 3" within 5 s.
		assertTrue(home.await("scene 3", 5000));
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichOpensTheApk() throws Exception {
		startHome();
		// A served version of 2 counts as newer than the installed app, so the update dialog
		// appears during startup.
		startWeb(2);
		MainActivity main = startMain("127.0.0.1");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("软件更新", dialog.getTitle());
		// The positive button starts an ACTION_VIEW intent on the apk address taken from the
		// served XML.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8080/smarthouse.apk", view.getDataString());
	}

	@Test
	public void noNewerVersionOrNoServerSaysNothing() throws Exception {
		startHome();
		startMain("127.0.0.1");
		// With no web server running, the check fails and its error is only logged, so no dialog
		// exists.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		startWeb(1);
		// A served version of 1 is not newer, so the second start shows no dialog either.
		startMain("127.0.0.1");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

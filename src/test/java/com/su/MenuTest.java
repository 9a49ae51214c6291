/*
 * Drives the main screen's options menu and back key under Robolectric, with each test opening the
 * main screen connected to loopback. Menu item 0 must start the settings screen and item 2 the
 * about screen, whose version text is checked. Item 1 must leave the app. assertLeft states what
 * leaving means: the activity finishing, a home-category intent being started, the connector no
 * longer logged in and the process killed. The second test checks that the back key leaves only on
 * a second press inside a two-second window.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.su.activity.MainActivity;
import com.su.activity.OptionSwitchActivity;
import com.su.activity.VersionActivity;
import com.su.base.ApplicationManager;
import com.su.control.Controller;
import com.su.data.DataSource;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends AppTest {

	@Test
	public void settingsAndAboutOpenTheirScreensAndExitSavesAndLeaves() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		shadowOf(main).clickMenuItem(0);
		assertEquals(OptionSwitchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		shadowOf(main).clickMenuItem(2);
		Intent about = nextStarted(main);
		assertEquals(VersionActivity.class.getName(), about.getComponent().getClassName());
		ActivityController<VersionActivity> version = Robolectric.buildActivity(VersionActivity.class, about).setup();
		assertNotNull(find(version.get().getWindow().getDecorView(), "版本 1.0"));
		// 返回主界面：关闭的界面不再被管理器留住
		version.pause().stop().destroy();
		ApplicationManager.getInstance().register(main, new Handler());
		// activityList is private, so it is read by reflection; the destroyed about screen must
		// not still be held in it once main is registered again.
		Field registered = ApplicationManager.class.getDeclaredField("activityList");
		registered.setAccessible(true);
		assertFalse(((List<?>) registered.get(ApplicationManager.getInstance())).contains(version.get()));
		// Room 2 is set just before exiting, so reading it back after forget shows that exiting
		// stored the display config instead of keeping it only in memory.
		DataSource.getInstance().getDisplayConfig().setLastRoomId(2);
		shadowOf(main).clickMenuItem(1);
		assertLeft(main);
		forget(DataSource.class);
		assertEquals(2, (int) DataSource.getInstance().getDisplayConfig().getLastRoomId());
	}

	private static void assertLeft(MainActivity main) {
		assertTrue(main.isFinishing());
		assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(Controller.getInstance().getConnector().isLogined());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		main.onBackPressed();
		// Sleeping 2100 ms runs past the two-second window, so the next press starts a new window
		// and must not leave; only the press right after it does.
		Thread.sleep(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertLeft(main);
	}
}

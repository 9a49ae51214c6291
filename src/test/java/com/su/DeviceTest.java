/*
 * Drives the device tiles of the main screen against a home server on loopback, checking the exact
 * command lines it receives and the pictures shown after state replies. Devices are found by their
 * labels, and idleUntil waits for replies that arrive asynchronously to reach the screen.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.example.smarthouse.R;
import com.su.activity.MainActivity;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import android.app.NotificationManager;
import com.su.cmd.UpdateDeviceCmd;
import com.su.control.Controller;
import com.su.device.DeviceManager;

public class DeviceTest extends AppTest {

	@Test
	public void aTapSendsTheOppositeStateAndTheEchoChangesThePicture() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		device(main, "客厅灯").performClick();
		device(main, "吊扇").performClick();
		device(main, "门锁").performClick();
		device(main, "电视").performClick();
		// Each tap must yield one command line for its own device within 5 s, carrying the
		// opposite of the state the tile showed.
		assertTrue(home.await("device 1 1 2", 5000));
		assertTrue(home.await("device 2 1 1", 5000));
		assertTrue(home.await("device 5 1 1", 5000));
		assertTrue(home.await("device 4 1 1", 5000));
		// Waiting on the television's picture first gives the echoes time to arrive; the other
		// pictures are then checked directly.
		idleUntil(() -> shows(device(main, "电视"), R.drawable.infrared_open));
		assertTrue(shows(device(main, "客厅灯"), R.drawable.light_close));
		assertTrue(shows(device(main, "吊扇"), R.drawable.fan_animation_rotate));
		assertTrue(shows(device(main, "门锁"), R.drawable.lock_open));
	}

	@Test
	public void aCurtainSendsOpenStopOrCloseByTheThirdItIsReleasedIn() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		View curtain = device(main, "客厅窗帘");
		int width = curtain.getWidth();
		// The curtain spans two cells, twice the light's width, so the thirds below are measured
		// on that doubled width.
		assertEquals(2 * device(main, "客厅灯").getWidth(), width);
		release(curtain, width / 3); // 边界上不发送
		// The three thirds each send a different state: a release at width/6 sends 1, at width/2
		// sends 3, and at 5*width/6 sends 2.
		release(curtain, width / 6);
		assertTrue(home.await("device 3 1 1", 5000));
		release(curtain, width / 2);
		assertTrue(home.await("device 3 1 3", 5000));
		release(curtain, width * 5 / 6);
		assertTrue(home.await("device 3 1 2", 5000));
		// Exactly three commands show that the release on the width/3 boundary sent none.
		assertEquals(3, received("device"));
		idleUntil(() -> shows(curtain, R.drawable.curtain_close));
	}

	private static void release(View view, float x) {
		// A down and an up at the same x make one complete release; y=10 keeps the touch inside
		// the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	@Test
	public void aDeviceThatIsOffSendsNothing() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		device(main, "台灯").performClick();
		// The pushed state shows the bedroom curtain as off, after which a release on it must send
		// nothing.
		home.pushDevice(3, 2, 0);
		idleUntil(() -> shows(device(main, "卧室窗帘"), R.drawable.curtain_off));
		release(device(main, "卧室窗帘"), 5);
		device(main, "客厅灯").performClick();
		assertTrue(home.await("device 1 1 2", 5000));
		// Only the light's command arrived, so neither the tap on 台灯 nor the release on the off
		// curtain sent anything.
		assertEquals(1, received("device"));
	}

	@Test
	public void anUnconfirmedCommandIsResentUntilTheStateIsConfirmed() throws Exception {
		// With echoes off, no state reply confirms the tap, so the app has to resend it.
		startHome().setEcho(false);
		MainActivity main = startMain("127.0.0.1");
		device(main, "客厅灯").performClick();
		idleUntil(() -> received("device 1 1 2") == 2);
		// Pushing the requested state confirms it; the 2.5 s sleep then shows that resending
		// stopped, with the count still at two.
		home.pushDevice(1, 1, 2);
		idleUntil(() -> shows(device(main, "客厅灯"), R.drawable.light_close));
		Thread.sleep(2500);
		assertEquals(2, received("device 1 1 2"));
	}

	@Test
	public void serverStatesChangeThePicturesAndADetectorRaisesANotification() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		NotificationManager notifications = main.getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(notifications).size());
		home.pushDevice(9, 9, 1); // 未知设备被忽略
		home.pushDevice(1, 1, 0);
		// The detector's change to open is what raises the notification, so the count goes from 0
		// to exactly 1.
		home.pushDevice(7, 1, 1);
		// The detector is pushed last, so once its picture changes the earlier light update is
		// checked directly.
		idleUntil(() -> shows(device(main, "探测器"), R.drawable.detector_on));
		assertTrue(shows(device(main, "客厅灯"), R.drawable.light_off));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void offAllDeviceShowsEveryDeviceOffAndInitionalDeviceAppliesQueuedStates() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		// Called on the test thread, and its pictures are checked at once without waiting.
		DeviceManager.getInstance().offAllDevice();
		assertTrue(shows(device(main, "客厅灯"), R.drawable.light_off));
		assertTrue(shows(device(main, "客厅窗帘"), R.drawable.curtain_off));
		assertTrue(shows(device(main, "门锁"), R.drawable.lock_off));
		// The television has no separate off picture, so the check is only that it is not shown
		// open.
		assertFalse(shows(device(main, "电视"), R.drawable.infrared_open));
		// A state received before initionalDevice is held until that call applies it.
		Controller.getInstance().receive(new UpdateDeviceCmd(1, 1, 1));
		Controller.getInstance().initionalDevice();
		idleUntil(() -> shows(device(main, "客厅灯"), R.drawable.light_on));
	}
}

/*
 * Checks how the app reacts to messages the house server pushes after login. A new house rebuilds
 * the main screen's device views. A forced-off message opens a dialog with an exit button. A
 * dropped connection returns to the start screen, which logs in again. Infrared key tables are
 * stored, and each confirmation shows a success or failure toast.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.smarthouse.R;
import com.su.activity.InitionalActivity;
import com.su.activity.MainActivity;
import com.su.infraredactivity.InfraredInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	@Test
	public void aNewHouseRebuildsTheMainScreenAndForcedOffShowsItsDialog() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		View light = device(main, "客厅灯");
		home.sendHouse();
		// The light's view is compared by identity, so the wait ends only once the screen has
		// built a new view for the same device.
		idleUntil(() -> device(main, "客厅灯") != light);
		home.forceOff();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().startsWith("您被迫下线"));
		assertEquals("退出", ((TextView) dialog.findViewById(R.id.btnReconCancle)).getText());
	}

	@Test
	public void aDroppedConnectionGoesBackToStartWhichConnectsAgain() throws Exception {
		startHome();
		MainActivity main = startMain("127.0.0.1");
		home.dropConnections();
		Intent start = nextStarted(main);
		assertEquals(InitionalActivity.class.getName(), start.getComponent().getClassName());
		Robolectric.buildActivity(InitionalActivity.class, start).setup();
		// Two logins must be on record: the one made when the main screen was first opened and the
		// one from the restarted start screen.
		idleUntil(() -> received("login admin ok") == 2);
		// 已知红外设备时，连接后发送其ID和用户名
		assertTrue(home.await("infrared device 1 admin", 5000));
	}

	@Test
	public void theInfraredKeyTablesAreStoredAndConfirmationsShown() throws Exception {
		startHome();
		startMain("127.0.0.1");
		assertTrue(home.await("infrared init", 5000));
		idleUntil(() -> InfraredInfoBean.redBean.containsKey(1));
		assertEquals("音量加", InfraredInfoBean.redBean.get(1).get(3));
		home.confirmInfrared(1, 1, 1);
		idleUntil(() -> "开机执行成功!".equals(ShadowToast.getTextOfLatestToast()));
		home.confirmInfrared(1, 2, 0);
		idleUntil(() -> "关机执行失败!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

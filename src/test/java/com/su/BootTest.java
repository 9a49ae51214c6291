/*
 * Checks that a completed-boot broadcast launches the app only after the boot setting has been
 * saved.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.su.activity.InitionalActivity;
import com.su.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BootTest extends AppTest {

	@Test
	public void afterBootTheAppStartsOnlyWhenBootIsSet() {
		Application phone = RuntimeEnvironment.getApplication();
		phone.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone).getNextStartedActivity());

		// Saves "boot" as "true" in server_config, the store Util writes, so the second broadcast
		// must start InitionalActivity.
		Util.saveServerConfig(phone, "boot", "true");
		phone.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InitionalActivity.class.getName(),
				shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
	}
}

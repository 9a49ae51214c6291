package com.su;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.su.activity.InitionalActivity;
import com.su.activity.MainActivity;
import com.su.activity.PublicDialog;
import com.su.base.ApplicationManager;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.data.UserInfo;
import com.su.device.DeviceManager;
import com.su.downloadip.DownloadIP;
import com.su.infrared.InfraredController;
import com.su.infraredactivity.InfraredInfoBean;
import com.su.util.Reboot;
import com.su.util.TimeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.HomeServer;
import stubs.Phone;
import stubs.WebServer;

/**
 * Each test is a fresh start of the app's process: its singletons are emptied, the SD card is
 * mounted, and the stand-ins it needs run on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HomeServer home;
	protected WebServer web;

	@Before
	public void freshProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each class that keeps static state across a test must be listed here, or that state
		// leaks into the next test.
		forget(ApplicationManager.class, DataSource.class, Controller.class,
				Class.forName("com.su.control.Connector"), DeviceManager.class, PublicDialog.class,
				MainActivity.class, DownloadIP.class, InfraredController.class, Reboot.class,
				TimeUtil.class);
		// Reset by hand because forget would leave redBean null instead of an empty table.
		InfraredInfoBean.deviceId = -1;
		InfraredInfoBean.redBean.clear();
		// the user and password of the house file, as the login screen saves them; the saved
		// address is this machine's, never the code's default
		DataSource.getInstance().setUserInfo(new UserInfo("admin", "123456", true));
		DataSource.getInstance().getIpPortInfo().setIp("127.0.0.1");
	}

	/** Empties the classes' static state, as a new process has it. */
	protected static void forget(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Final fields keep their value. Long fields become 0 because a primitive cannot
				// take null, so TimeUtil.startTime returns to its not-started 0.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
					f.setAccessible(true);
					// Any other primitive static would make this set throw, so listed classes may
					// hold only long primitives.
					f.set(null, f.getType() == long.class ? (Object) 0L : null);
				}
			}
		}
	}

	@After
	public void endProcess() throws Exception {
		PublicDialog.getInstance().dismiss();
		Controller.getInstance().end();
		if (home != null)
			home.stop();
		if (web != null)
			web.stop();
	}

	protected HomeServer startHome() throws Exception {
		// Listens on 9999, the port DataSource uses when nothing is saved.
		home = new HomeServer("stubs/house.txt", 9999);
		home.start();
		return home;
	}

	protected WebServer startWeb(int version) throws Exception {
		web = new WebServer(version);
		web.start();
		return web;
	}

	/** How many commands the home stand-in received that start with prefix. */
	protected long received(String prefix) {
		// Repeats count too: a command resent once counts 2.
		return home.received().stream().filter(l -> l.startsWith(prefix)).count();
	}

	/** Starts the launcher with the given saved ID, as after the user saved it. */
	protected InitionalActivity launch(String id) {
		DataSource.getInstance().getIpPortInfo().setId(id);
		// setup runs create, start and resume, so the launcher's own work starts at once.
		return Robolectric.buildActivity(InitionalActivity.class).setup().get();
	}

	/** Starts the launcher and opens the main screen that it starts. */
	protected MainActivity startMain(String id) {
		return Robolectric.buildActivity(MainActivity.class, nextStarted(launch(id))).setup()
				.get();
	}

	protected static Intent nextStarted(Activity from) {
		return Phone.nextStarted(from);
	}

	protected static void idleUntil(BooleanSupplier done) {
		Phone.idleUntil(done);
	}

	/** A device of the main screen, by the name under its picture. */
	protected static View device(Activity main, String name) {
		// The name is a TextView inside the device view, so its parent is the device. If no text
		// matches, this throws.
		return (View) find(main.getWindow().getDecorView(), name).getParent();
	}

	/** Whether the device's picture is the drawable. */
	protected static boolean shows(View device, int drawable) {
		// Assumes the picture is the device view's first child.
		ImageView image = (ImageView) ((ViewGroup) device).getChildAt(0);
		return shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
	}

	/** The TextView that shows the text, as a user finds it on the screen. */
	protected static TextView find(View root, String text) {
		// Depth-first and returns the first match, so the text must be unique on screen.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}

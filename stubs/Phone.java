/*
 * The host's part: Robolectric stands in for the phone. It starts the home and web stand-ins on
 * loopback, mounts the SD card, saves the stand-in's ID and the house's user as a user does on the
 * ID and login screens, starts the launcher activity as a phone does and follows the activities it
 * starts, printing each screen's texts and saving a screenshot of it under target/phone/.
 *
 * Start: mvn -q test -Dtest=Phone
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.smarthouse.R;
import com.su.activity.InitionalActivity;
import com.su.activity.MainActivity;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.data.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private int shots;

	@Test
	public void run() throws Exception {
		HomeServer home = new HomeServer("stubs/house.txt", 9999);
		WebServer web = new WebServer(2);
		home.start();
		web.start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			DataSource data = DataSource.getInstance();
			data.getIpPortInfo().setId(WebServer.HOME_ID);
			data.getIpPortInfo().setIp("127.0.0.1"); // never the code's default address
			data.setUserInfo(new UserInfo("admin", "123456", true));
			data.saveAll();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity load = Robolectric.buildActivity(InitionalActivity.class, launcher).setup().get();
			show(load, "load");
			MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(load))
					.setup().get();
			System.out.println("[phone] connected to " + Controller.getInstance().getConnector().getIP()
					+ ":" + Controller.getInstance().getConnector().getPort() + ", logged in: "
					+ Controller.getInstance().getConnector().isLogined());
			idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			show(ShadowDialog.getLatestDialog(), "update");
			ShadowDialog.getLatestDialog().dismiss();
			main.findViewById(R.id.btnRoom).performClick();
			show(main, "rooms");
			main.findViewById(R.id.btnScene).performClick();
			show(main, "scenes");
			shadowOf(main).clickMenuItem(2);
			show(Robolectric.buildActivity(Class.forName(nextStarted(main).getComponent()
					.getClassName()).asSubclass(Activity.class)).setup().get(), "about");
		} finally {
			Controller.getInstance().end();
			home.stop();
			web.stop();
		}
	}

	private void show(Activity activity, String name) throws Exception {
		show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
	}

	private void show(Dialog dialog, String name) throws Exception {
		show(dialog.getWindow().getDecorView(), "dialog", name);
	}

	private void show(View root, String what, String name) throws Exception {
		idleUntil(() -> true);
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("[phone] " + what + " (" + name + "):" + texts);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/phone/" + (++shots) + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[phone] screenshot " + file);
	}

	// the texts a user sees: shown TextViews (buttons included)
	private static void texts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The next activity that the given one starts, waiting for the app's threads. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until done, for 15 s at the most. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}

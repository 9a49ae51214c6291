/*
 * Checks the settings file under SSSH: values survive a simulated restart, the password only when
 * remembered, unreadable content falls back to defaults, and the log lands beside it. Each restart
 * is forget(DataSource.class), which empties its static instance so the next getInstance reads the
 * file again.
 */
package com.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.su.base.ApplicationManager;
import com.su.data.DataSource;
import com.su.data.UserInfo;
import com.su.util.AES;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

public class DataTest extends AppTest {
	/**
	 * The directory the Logger writes to, on the storage that setup marks as mounted.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "SSSH");

	@Test
	public void savedSettingsAreReadBackAfterARestartThePasswordOnlyWhenRemembered() throws Exception {
		DataSource.getInstance().getIpPortInfo().setId("SH0001");
		DataSource.getInstance().setPhoneIds("SH0001;");
		DataSource.getInstance().saveAll();
		forget(DataSource.class);
		UserInfo user = DataSource.getInstance().getUserInfo();
		assertEquals("SH0001", DataSource.getInstance().getIpPortInfo().getId());
		assertEquals("SH0001;", DataSource.getInstance().getPhoneIds());
		// The password from setup comes back because its UserInfo was created with saving turned
		// on.
		assertEquals("123456", user.getPassword());

		user.setSavePassword(false);
		DataSource.getInstance().saveAll();
		forget(DataSource.class);
		assertEquals("admin", DataSource.getInstance().getUserInfo().getUserName());
		// With saving off the name is still stored, but the password comes back null.
		assertNull(DataSource.getInstance().getUserInfo().getPassword());
	}

	@Test
	public void aDamagedOrEmptyFileStartsFromDefaults() throws Exception {
		// a readable file that holds a number where the house belongs
		ByteArrayOutputStream number = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(number)) {
			out.writeInt(1);
		}
		// The cipher key is DataSource's private static password field, read by reflection so the
		// test encrypts exactly as the app does.
		Field key = DataSource.class.getDeclaredField("password");
		key.setAccessible(true);
		String wrongContent = AES.encrypt(number.toByteArray(), (String) key.get(null));
		// Three failures: text that is not valid ciphertext, an empty file, and content that
		// decrypts cleanly but holds an int where an object belongs; each must give the default
		// ID, port 9999 and no user name.
		for (String content : new String[] { "not a saved file", "", wrongContent }) {
			Files.write(new File(dir, "config.dat").toPath(), content.getBytes());
			forget(DataSource.class);
			assertEquals("", DataSource.getInstance().getIpPortInfo().getId());
			assertEquals("9999", DataSource.getInstance().getIpPortInfo().getPort());
			assertNull(DataSource.getInstance().getUserInfo().getUserName());
		}
	}

	@Test
	public void theLogGetsATimestampedLineBesideTheSettings() throws Exception {
		ApplicationManager.getInstance().log("hello log");
		String log = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), "UTF-8");
		// (?s) lets .* cross newlines, so other lines may come before or after; the pattern
		// mirrors Logger's date format followed by one space.
		assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} hello log\n.*"));
	}
}

/*
 * Keeps one in-memory copy of the app's persisted settings and loads it from an AES-encrypted file
 * on external storage. The first getInstance call builds the object. That call blocks until
 * storage is mounted, then deserializes house info, user info, display settings, IP/port info,
 * phone ids, and the cached parsed IP and id, in that fixed order. Read failures of the kinds
 * caught replace the settings with defaults via init. Getters and setters touch only the in-memory
 * fields, and nothing reaches disk until saveAll writes every field back in the same order,
 * encrypted.
 */
package com.su.data;

import android.os.Environment;
import android.util.Log;

import com.su.base.ApplicationManager;
import com.su.cmd.HouseInfo;
import com.su.util.AES;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class DataSource {
	/**
	 * Created by getInstance on first use and shared by every later caller.
	 */
	private static DataSource instance = null;
	/**
	 * Key handed to AES both for encrypting in saveAll and for decrypting in the constructor, so
	 * changing it stops existing files from decoding.
	 */
	private final static String password = "YOUR_AES_KEY_16B";
	private DisplayConfig displayConfig;// 显示
	private HouseInfo houseInfo;// 房间设备信息
	private IpPortInfo ipPortInfo;// Ip,Port,id
	/**
	 * Cached values tied to the current IpPortInfo; setIpPortInfo clears them when its ip or id
	 * changes.
	 */
	private String parsedIp, id;

	private UserInfo userInfo;// 账号密码

	private String phoneIds;

	/**
	 * Creates the directory path if absent and returns the same string, so it can be used inline
	 * in the field initializer below; a failed mkdirs is ignored.
	 */
	private static String createDirs(String file) {
		File f1 = new File(file);
		if (!f1.exists()) {
			f1.mkdirs();

		}
		return file;
	}

	/**
	 * Field initializers run before the constructor body, so this path under the SSSH directory is
	 * built before the storage-ready wait below.
	 */
	private File file = new File(createDirs(Environment
			.getExternalStorageDirectory() + "/SSSH") + "/config.dat");

	private DataSource() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Polls every 300 ms until external storage is mounted, blocking the calling thread for as
		// long as it is not.
		while (!existSDCard()) {
			ApplicationManager.getInstance().showInfo("正在准备SD卡...");
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Log.e("SSSH", Log.getStackTraceString(e));
			}
		}
		try {
			// On first run an empty file is created, which ends up with defaults from init.
			if (!file.exists()) {
				file.createNewFile();
			}
			fis = new FileInputStream(file);
			// if the stream cannot be opened, ois stays null and the read below falls back to init()
			try {
				// A non-empty file holds the UTF-8 text produced by AES.encrypt in saveAll;
				// available() is taken as the whole file size and read in one call.
				if (fis.available() > 0) {
					byte[] decryptStr = new byte[fis.available()];
					fis.read(decryptStr);
					byte[] decrypt = AES.decrypt(new String(decryptStr, "utf-8"),
							password);
					ois = new ObjectInputStream(new ByteArrayInputStream(decrypt));
				} else {
					ois = new ObjectInputStream(fis);
				}
			} catch (Throwable e) {
				ApplicationManager.getInstance().log(e);
			}

			// Reads must follow saveAll's write order exactly; reordering either side makes a cast
			// fail and resets the settings to defaults.
			houseInfo = (HouseInfo) ois.readObject();// houseInfo

			userInfo = (UserInfo) ois.readObject();// userinfo

			displayConfig = (DisplayConfig) ois.readObject();// display
																// configs

			ipPortInfo = (IpPortInfo) ois.readObject(); // ip port info

			phoneIds = ois.readUTF();// phone ids

			// A null in any of the four objects resets all of them, phoneIds included, rather than
			// mixing stored and default values.
			if (houseInfo == null || userInfo == null || displayConfig == null
					|| ipPortInfo == null) {
				init();
			}
			// parsedIp and id are read on their own so that a file ending before them still loads,
			// with both left empty.
			try {
				parsedIp = (String) ois.readObject();
				id = (String) ois.readObject();
			} catch (Throwable e) {
				parsedIp = "";
				id = "";
			}
			ApplicationManager.getInstance().log("DataSource 读取文件成功");
		} catch (EOFException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (StreamCorruptedException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (OptionalDataException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (FileNotFoundException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (IOException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (ClassNotFoundException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (ClassCastException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} catch (NullPointerException e) {
			ApplicationManager.getInstance().log(e.toString());
			init();
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first call may block on storage and reads the file; later calls return the same object.
	 */
	public static DataSource getInstance() {
		if (instance == null) {
			instance = new DataSource();
		}
		return instance;
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as not ready.
	 */
	private boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public DisplayConfig getDisplayConfig() {
		return displayConfig;
	}

	public HouseInfo getHouseInfo() {
		synchronized (houseInfo) {
			return houseInfo;
		}
	}

	public IpPortInfo getIpPortInfo() {
		return ipPortInfo;
	}

	public String getParsedIp() {
		return parsedIp;
	}

	public String getId() {
		return id;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getPhoneIds() {
		return phoneIds;
	}

	/**
	 * Defaults used whenever the stored data is missing or unreadable; parsedIp and id are left as
	 * they are.
	 */
	private void init() {
		ApplicationManager.getInstance().log(
				"DataSource" + "文件中没有数据 在此处 初始化" + " line 157");
		houseInfo = new HouseInfo();
		userInfo = new UserInfo(null, null, false);
		displayConfig = new DisplayConfig(1, 1);
		ipPortInfo = new IpPortInfo("", "9999", "192.168.1.254");
		phoneIds = "";
	}

	/**
	 * Serializes every field into memory first, encrypts the buffer, then overwrites config.dat;
	 * errors are only printed, so callers get no failure signal.
	 */
	public void saveAll() {
		ApplicationManager.getInstance().log("退出程序   保存datasource");
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(bao);
			oos.writeObject(houseInfo);
			// This clears the password on the live UserInfo, so after a save
			// getUserInfo().getPassword() returns null whenever savePassword is false.
			if (!userInfo.isSavePassword()) {
				userInfo.setPassword(null);
			}
			oos.writeObject(userInfo);
			oos.writeObject(displayConfig);
			oos.writeObject(ipPortInfo);
			// phoneIds must be non-null, since writeUTF throws on null and the whole save is then
			// abandoned.
			oos.writeUTF(phoneIds);
			// Nulls are stored as empty strings and the fields themselves are updated, so reloaded
			// and current values match.
			if (parsedIp == null) {
				parsedIp = "";
			}
			if (id == null) {
				id = "";
			}
			oos.writeObject(parsedIp);
			oos.writeObject(id);
			byte[] encrypted = AES.encrypt(bao.toByteArray(), password).getBytes(
					"utf-8");
			// Opened only now, so a failure above leaves the saved file as it was.
			fos = new FileOutputStream(file);
			fos.write(encrypted);
			// 保存至sd卡指定文件
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDisplayConfig(DisplayConfig displayConfig) {
		this.displayConfig = displayConfig;
	}

	public void setHouseInfo(HouseInfo houseInfo) {
		synchronized (houseInfo) {
			this.houseInfo = houseInfo;
		}
	}

	public void setIpPortInfo(IpPortInfo ipPortInfo) {
		// Example: old ip A and new ip A keeps parsedIp, while new ip B or null clears it; id is
		// checked the same way. Both the argument and the current ipPortInfo must be non-null.
		if (ipPortInfo.getIp() == null
				|| !ipPortInfo.getIp().equals(this.ipPortInfo.getIp())) {
			parsedIp = "";
		}
		if (ipPortInfo.getId() == null
				|| !ipPortInfo.getId().equals(this.ipPortInfo.getId())) {
			id = "";
		}
		this.ipPortInfo = ipPortInfo;
	}

	public void setParsedIp(String parsedIp) {
		ApplicationManager.getInstance().log("parsedIp=" + parsedIp);
		this.parsedIp = parsedIp;
	}

	public void setParsedId(String id) {
		ApplicationManager.getInstance().log("id=" + id);
		this.id = id;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setPhoneIds(String phoneIds) {
		this.phoneIds = phoneIds;
	}
}

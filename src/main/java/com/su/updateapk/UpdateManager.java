/*
 * Checks for a newer release and offers it: checkUpdate fetches and parses the XML at the site
 * address from resources, compares its version with the installed versionCode, and only when the
 * remote number is greater shows a dialog whose positive button opens the apk address. All of it
 * runs on the calling thread, the network read included.
 */
package com.su.updateapk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：读取官网的version.xml，如
 * &lt;update&gt;&lt;version&gt;2&lt;/version&gt;&lt;url&gt;...apk&lt;/url&gt;&lt;/update&gt;，
 * 版本号高于本程序时提示更新
 */
public class UpdateManager {
	private static final int TIMEOUT = 3000;

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 检查软件是否有更新版本，失败时只记录日志
	 */
	public void checkUpdate() {
		try {
			Element update = readVersionXml();
			// A missing or non-numeric version element makes parseInt throw, which is logged just
			// like a network failure, so no dialog appears.
			int version = Integer.parseInt(update.elementTextTrim("version"));
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// Strictly greater: a remote 2 against an installed 2 shows nothing.
			if (version > versionCode) {
				showNoticeDialog(update.elementTextTrim("url"));
			}
		} catch (Throwable e) {
			ApplicationManager.getInstance().log(e);
		}
	}

	private Element readVersionXml() throws Exception {
		// The site string must end with a slash for this concatenation to name a file under it.
		URL url = new URL(context.getString(R.string.su_official_website)
				+ "version.xml");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connecting and reading are each limited to 3000 ms, after which the exception reaches
		// the catch in checkUpdate.
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			return new SAXReader().read(in).getRootElement();
		} finally {
			// Runs even when dom4j rejects the document, so the stream and connection are always
			// released.
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * 显示软件更新对话框，更新时打开apk的地址
	 */
	private void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(apkUrl)));
							}
						})
				.setNegativeButton(R.string.soft_update_later, null).show();
	}
}

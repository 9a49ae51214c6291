/*
 * On boot, starts InitionalActivity in a new task after a five-second pause, but only when the
 * "boot" server config value parses as true.
 */
package com.su.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.su.activity.InitionalActivity;
import com.su.util.Util;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			// parseBoolean returns true only for "true" in any letter case, and false for null or
			// any other text, so boot start stays off by default.
			boolean bootStart = Boolean.parseBoolean(Util.getStrObjFromServerConfig(context,"boot"));
			Intent i = new Intent(context, InitionalActivity.class);
			// A new task is needed because the receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(bootStart){
				ApplicationManager.getInstance().log("BootBroadcastReceiver, start app");
			try{Thread.sleep(5000);}catch(InterruptedException e){e.printStackTrace();}
			context.startActivity(i);
			}
		}
	}

}

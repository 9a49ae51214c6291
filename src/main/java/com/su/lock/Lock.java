/*
 * Door lock tile whose picture follows only the states that update reports; taps send requests to
 * the home server through ctrl and never change the picture or the stored state themselves.
 */
package com.su.lock;

import android.content.Context;
import android.view.View;

import com.example.smarthouse.R;
import com.su.device.Device;

/**
 * Device的多态实现类：门锁Device
 * 
 */
public class Lock extends Device {

	public Lock(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开着时上锁，锁着时打开；关闭(off)时不响应
				if (Lock.this.stateId == STATEID_OPEN) {
					ctrl.sendCmdToHome(Lock.this.deviceTypeId,
							Lock.this.deviceId, STATEID_CLOSE, null);
				} else if (Lock.this.stateId == STATEID_CLOSE) {
					ctrl.sendCmdToHome(Lock.this.deviceTypeId,
							Lock.this.deviceId, STATEID_OPEN, null);
				}
			}
		});
	}

	@Override
	public void update(int stateId) {
		// An unrecognised state is still stored but keeps the previous picture, since none of the
		// three branches matches it.
		super.stateId = stateId;

		if (stateId == STATEID_OPEN)
			image.setImageResource(R.drawable.lock_open);
		else if (stateId == STATEID_CLOSE)
			image.setImageResource(R.drawable.lock_close);
		else if (stateId == STATEID_OFF)
			image.setImageResource(R.drawable.lock_off);
	}
}

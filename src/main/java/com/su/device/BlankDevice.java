/*
 * Device for an empty grid cell; clicks and state updates have no effect.
 */
package com.su.device;

import android.content.Context;
import android.view.View;

/**
 * Device的多态实现类：空Device
 * 
 */

class BlankDevice extends Device {
	public BlankDevice(int deviceTypeId, int deviceId, int stateId,
			String description, Context context) {
		super(deviceTypeId, deviceId, stateId, description, context);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Leaves the ImageView created by Device without a picture, whatever the state.
	 */
	@Override
	public void update(int stateId) {
	}
}

/*
 * Holds built devices in a two-level table keyed by type id, then by id within the type, so equal
 * ids under different types don't collide. Each method locks the outer table.
 */
package com.su.device;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 用于保存后台传过来的多个设备
 * 
 */

class DeviceGrid
{
	/**
	 * Hashtable<设备类型ID,Hashtable<设备类型内部ID,设备>>
	 */
	private Hashtable<Integer, Hashtable<Integer, Device>> deviceTables = new Hashtable<Integer, Hashtable<Integer, Device>>();

	public DeviceGrid()
	{
		super();
	}

	/**
	 * 添加设备
	 * 
	 * @param deviceTypeId
	 * @param deviceId
	 * @param device
	 */
	public void add(int deviceTypeId, int deviceId, Device device)
	{
		synchronized (deviceTables)
		{
			// Adding the same type and id again replaces the earlier device.
			if (!deviceTables.containsKey(deviceTypeId))
			{
				Hashtable<Integer, Device> dTable = new Hashtable<Integer, Device>();
				dTable.put(deviceId, device);
				deviceTables.put(deviceTypeId, dTable);
			} else
			{
				Hashtable<Integer, Device> dTable = deviceTables
						.get(deviceTypeId);
				dTable.put(deviceId, device);
				deviceTables.put(deviceTypeId, dTable);
			}
		}
	}

	/**
	 * 清空当前容器
	 */
	public void clear()
	{
		synchronized (deviceTables)
		{
			deviceTables.clear();
		}
	}

	/**
	 * 获取某一设备
	 * 
	 * @param deviceTypeId
	 * @param deviceId
	 * @return
	 */
	public Device get(int deviceTypeId, int deviceId)
	{
		synchronized (deviceTables)
		{
			// An unknown type throws NullPointerException here. An unknown id within a known type
			// returns null.
			return deviceTables.get(deviceTypeId).get(deviceId);
		}
	}

	/**
	 * 获取所有设备的List
	 * 
	 * @return
	 */
	public List<Device> getList()
	{
		synchronized (deviceTables)
		{
			// Copies into a new list, so callers iterate outside the lock. The order is hashtable
			// order.
			List<Device> list = new ArrayList<Device>();
			for (Hashtable<Integer, Device> dTable : deviceTables.values())
				for (Device d : dTable.values())
					list.add(d);
			return list;
		}
	}
}

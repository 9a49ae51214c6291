package com.su.device;

import android.content.Context;
import android.widget.ImageView;

import com.su.control.Controller;
import com.su.util.NamedView;

/**
 * Device的抽象父类
 * 
 */

public abstract class Device
{
	/**
	 * 设备类型ID：空设备
	 */
	public static final int DEVICETYPEID_BLANK = 0;
	/**
	 * 设备类型ID：灯
	 */
	public static final int DEVICETYPEID_LIGHT = 1;
	/**
	 * 设备类型ID：风扇
	 */
	public static final int DEVICETYPEID_FAN = 2;
	/**
	 * 设备类型ID：窗帘
	 */
	public static final int DEVICETYPEID_CURTAIN = 3;

	/**
	 * 设备类型名：灯
	 */
	public static final String DEVICETYPE_NAME_LIGHT = "灯";
	/**
	 * 设备类型名：风扇
	 */
	public static final String DEVICETYPE_NAME_FAN = "风扇";
	/**
	 * 设备类型名：窗帘
	 */
	public static final String DEVICETYPE_NAME_CURTAIN = "窗帘";

	/**
	 * 状态ID：关闭
	 */
	public static final int STATEID_OFF = 0;
	/**
	 * 状态ID：打开
	 */
	public static final int STATEID_OPEN = 1;
	/**
	 * 状态ID：关闭
	 */
	public static final int STATEID_CLOSE = 2;
	/**
	 * 状态ID：停止
	 */
	public static final int STATEID_STOP = 3;

	/**
	 * 设备ID
	 */
	protected volatile int deviceId;
	/**
	 * 设备类型ID
	 */
	protected volatile int deviceTypeId;
	/**
	 * 状态ID
	 */
	protected volatile int stateId;

	/**
	 * 设备图片
	 */
	protected ImageView image;
	/**
	 * 设备控制器
	 */
	protected Controller ctrl;
	/**
	 * 设备图标及名称
	 */
	protected NamedView view;

	/**
	 * 更新操作
	 * 
	 * @param stateId
	 *            状态ID
	 */
	public abstract void update(int stateId);

	/**
	 * 构造函数
	 * 
	 * @param deviceTypeId
	 * @param deviceId
	 * @param stateId
	 * @param description
	 * @param context
	 */
	protected Device(int deviceTypeId, int deviceId, int stateId,
			String description, Context context)
	{
		// The order matters: fields, image, ctrl and view must be set before update() runs,
		// because subclass update() methods use image. Subclass fields are not yet initialised
		// during this call.
		super();
		this.deviceId = deviceId;
		this.deviceTypeId = deviceTypeId;
		this.stateId = stateId;
		this.context = context;
		image = new ImageView(context);
		ctrl = Controller.getInstance();
		// The view is built around the image, so a later setImage() does not change what the view
		// shows.
		view = new NamedView(context, image, description, -1, -1, 10, 10);
		// A subclass's update() is called here before that subclass's own constructor body has
		// run.
		update(stateId);
	}

	/**
	 * 控制器的get函数
	 * 
	 * @return
	 */
	public Controller getCtrl()
	{
		return ctrl;
	}

	/**
	 * 设备ID的get函数
	 * 
	 * @return
	 */
	public int getDeviceId()
	{
		return deviceId;
	}

	/**
	 * 设备类型ID的get函数
	 * 
	 * @return
	 */
	public int getDeviceTypeId()
	{
		return deviceTypeId;
	}

	/**
	 * 设备图片的get函数
	 * 
	 * @return
	 */
	public ImageView getImage()
	{
		return image;
	}

	/**
	 * 状态ID的get函数
	 * 
	 * @return
	 */
	public int getStateId()
	{
		return stateId;
	}

	/**
	 * 安卓view的get函数
	 * 
	 * @return
	 */
	public NamedView getView()
	{
		return view;
	}

	/**
	 * 控制器的set函数
	 * 
	 * @param ctrl
	 *            控制器
	 */
	public void setCtrl(Controller ctrl)
	{
		this.ctrl = ctrl;
	}

	/**
	 * 设备ID的set函数
	 * 
	 * @param deviceId
	 *            设备ID
	 */
	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * 设备类型ID的set函数
	 * 
	 * @param deviceTypeId
	 *            设备类型ID
	 */
	public void setDeviceTypeId(int deviceTypeId)
	{
		this.deviceTypeId = deviceTypeId;
	}

	/**
	 * 设备图片的set函数
	 * 
	 * @param image
	 */
	public void setImage(ImageView image)
	{
		this.image = image;
	}

	/**
	 * 状态ID的set函数
	 * 
	 * @param stateId
	 *            状态ID
	 */
	public void setStateId(int stateId)
	{
		this.stateId = stateId;
	}

	/**
	 * 安卓view的set函数
	 * 
	 * @param view
	 */
	public void setView(NamedView view)
	{
		this.view = view;
	}

	/**
	 * Context对象
	 */
	protected Context context;
}

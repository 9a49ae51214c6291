/*
 * Lazily created singleton that turns a HouseInfo into the room screen. It builds one scrollable
 * device grid per room, stacks them hidden in a RelativeLayout, and adds a Gallery of room names
 * whose selection shows one room and hides the previous one. Building also fills the device table
 * that update and offAllDevice use to reach devices by type and id. Until buildRoomView has run,
 * update finds nothing. The last selected room is kept in DisplayConfig as a 1-based number.
 */
package com.su.device;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;
import com.su.cmd.DeviceInfo;
import com.su.cmd.HouseInfo;
import com.su.cmd.RoomInfo;
import com.su.data.DataSource;
import com.su.data.DisplayConfig;
import com.su.util.NamedImageAdapter;
import com.su.util.SGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间视图管理类，创建DeviceGrid，并构建某一Room内的视图
 * 
 */

public class DeviceManager
{
	/**
	 * 单例模式，统一管理房间显示视图
	 */
	private static DeviceManager instance;

	/**
	 * 房间内可见设备中最多列数
	 */
	public static final int SHOWN_COLUMN_COUNT = 3;

	/**
	 * 房间内可见设备中最多行数
	 */
	public static final int SHOWN_ROW_COUNT = 3;

	/**
	 * 底部房间列表可显示房间数
	 */
	public static final int ROOM_SHOW_COUNT = 3;

	/**
	 * 设备池对象
	 */
	private DeviceGrid deviceGrid = new DeviceGrid();

	/**
	 * 显示参数配置对象
	 */
	private DisplayConfig displayConfig = DataSource.getInstance()
			.getDisplayConfig();

	/**
	 * 所有房间的独立视图对象列表
	 */
	private ArrayList<View> deviceViews = new ArrayList<View>();

	private DeviceManager()
	{
		super();
	}

	/**
	 * 用于获取单例模式的该类实例
	 * 
	 * @return
	 */
	public static DeviceManager getInstance()
	{
		if (instance == null)
			instance = new DeviceManager();
		return instance;
	}

	/**
	 * 根据某一房间信息来创造视图
	 * 
	 * @param context视图所在的安卓容器
	 * @param info
	 *            房间信息类
	 * @param sWidth
	 *            房间视图父容器宽度
	 * @param sHeight
	 *            房间视图父容器高度
	 * @return
	 */
	private View buildDeviceView(Context context, RoomInfo info, int sWidth,
			int sHeight)
	{
		// 获取房间中的行列数
		int column = info.getColumnCount();
		int row = info.getRowCount();

		// 根据行列数计算视图宽高
		int width = sWidth * column / SHOWN_COLUMN_COUNT;
		// Scaling keeps each cell a third of the visible size: sWidth 600 with 5 columns gives
		// width 1000 and cells of 200.
		int height = sHeight * row / SHOWN_ROW_COUNT;

		// 构建网格视图容器，参见com.su.util.SGridLayout
		SGridLayout gridView = new SGridLayout(context, width, height, row,
				column);

		// 遍历所有的设备，一一加入到容器中
		int size = info.getDeviceNum();
		for (int i = 0; i < size; ++i)
		{
			DeviceInfo dInfo = info.get(i);
			// 通过工厂方法创建设备对象
			Device device = DeviceFactory.buildDevice(dInfo, context);
			// The factory returns null for unknown type ids. The failure is shown and the cell
			// left empty.
			if (device == null)
			{
				ApplicationManager.getInstance().showInfo("初始化设备" + dInfo
						+ "失败");
			} else
			{
				deviceGrid.add(device.getDeviceTypeId(), device.getDeviceId(),
						device);

				// 加入设备视图，窗帘占两格大小
				if (dInfo.getDeviceTypeId() == DeviceTypeId.CURTAIN)
				{
					// A curtain spans one row and two columns, so its view is two cell widths
					// wide.
					device.getView().setSize(width * 2 / column,
							height / row);
					gridView.addView(device.getView(), dInfo.getRowIndex(),
							dInfo.getColumnIndex(), 1, 2);
				} else
				{
					device.getView().setSize(width / column, height / row);
					gridView.addView(device.getView(), dInfo.getRowIndex(),
							dInfo.getColumnIndex());
				}
			}
		}

		// 将设备视图容器加入到自带滚动条的View容器中
		ScrollView view = new ScrollView(context);
		view.addView(gridView);
		view.setVerticalScrollBarEnabled(true);

		// 设置当前房间相对于整个房间显示视图的位置参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				sWidth, sHeight);
		// Offsets the room by 1/40 of its size, e.g. 15 px for an sWidth of 600.
		params.setMargins(sWidth / 40, sHeight / 40, 0, 0);
		view.setLayoutParams(params);

		return view;
	}

	/**
	 * 水平和垂直间隙
	 */
	int hMargin, vMargin;
	/**
	 * 房间显示视图容器
	 */
	private RelativeLayout roomView;
	/**
	 * 当前上下文
	 */
	private Context context;
	/**
	 * 房间内设备视图容器可显示区域的宽度和高度
	 */
	private int shownWidth, dShownHeight;
	/**
	 * 家庭信息类
	 */
	private HouseInfo hInfo;

	/**
	 * 构建房间显示视图对象
	 * 
	 * @param context
	 *            上下文
	 * @param hInfo
	 *            家庭信息
	 * @param shownWidth
	 *            房间内设备容器的可显示宽度
	 * @param dShownHeight
	 *            房间内设备容器的可显示高度
	 * @param gShownHeight
	 *            底部房间Gallery的可显示高度
	 * @return
	 */
	public View buildRoomView(Context context, HouseInfo hInfo, int shownWidth,
			int dShownHeight, int gShownHeight)
	{
		// Clearing first means a rebuild drops the previous devices and room views rather than
		// mixing them in.
		deviceGrid.clear();
		deviceViews.clear();
		this.context = context;
		this.hInfo = hInfo;
		this.shownWidth = shownWidth;
		this.dShownHeight = dShownHeight;

		hMargin = shownWidth / 40;
		vMargin = dShownHeight / 40;

		// 初始化家庭视图容器
		roomView = new RelativeLayout(context);
		roomView.setVerticalGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				shownWidth, dShownHeight + gShownHeight);
		roomView.setLayoutParams(params);

		// 判断上次选中的房间序号，若没有则为默认值
		int roomId = displayConfig.getLastRoomId() - 1;
		if (roomId < 0)
		{
			roomId = 0;
			displayConfig.setLastRoomId(roomId + 1);
		}

		// 初始化房间切换器Gallery，用于切换各房间
		Gallery gallery = new Gallery(context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				shownWidth - hMargin * 2, gShownHeight);
		// The top margin reduces to dShownHeight - vMargin, e.g. 800 - 20 = 780, placing the
		// gallery just under the device area.
		params1.setMargins(hMargin, vMargin + dShownHeight - vMargin * 2, 0, 0);
		gallery.setLayoutParams(params1);

		// 添加房间名称列表
		List<String> list = new ArrayList<String>();
		int roomNum = hInfo.getRoomNum();
		for (int i = 0; i < roomNum; ++i)
			list.add(hInfo.get(i).getRoomName());

		// 创造所有房间的视图
		for (int i = 0; i < roomNum; ++i)
		{
			// Each room's grid gets the shown size minus a margin on both sides. Its index in
			// deviceViews matches its gallery position.
			View v = buildDeviceView(context, hInfo.get(i), this.shownWidth
					- hMargin * 2, this.dShownHeight - vMargin * 2);
			deviceViews.add(v);
			roomView.addView(v);
			// 只有上次选中的房间可显示，其他房间不可见
			v.setVisibility(View.INVISIBLE);
		}

		gallery.setAdapter(new NamedImageAdapter(context, list,
				shownWidth / 3, gShownHeight));
		gallery.setHorizontalFadingEdgeEnabled(true);

		// 设置当前选中的房间逻辑序号，超出时取最后一个房间
		if (roomId != 0 && roomId >= roomNum)
		{
			roomId = roomNum - 1;
			displayConfig.setLastRoomId(roomId + 1);
		}
		gallery.setSelection(roomId);

		// 房间列表滑动，切换房间，当前房间内设备自动可视化，并更新上次选中房间的序号
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id)
			{
				// Position indexes deviceViews because rooms and names were added in the same
				// order.
				deviceViews.get(position).setVisibility(View.VISIBLE);
				// This hides the room that was shown before and relies on getLastRoomId() being in
				// range; the stored value was clamped above.
				if (displayConfig.getLastRoomId() - 1 != position)
					deviceViews.get(displayConfig.getLastRoomId() - 1)
							.setVisibility(View.INVISIBLE);
				// Saving position + 1 keeps the 1-based convention, so the next selection knows
				// which room to hide.
				displayConfig.setLastRoomId(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// 添加房间Gallery到视图中
		roomView.addView(gallery, 0);

		roomView.setBackgroundResource(R.drawable.device_center);

		return roomView;
	}

	/**
	 * 关闭所有设备
	 */
	public void offAllDevice()
	{
		// Changes only each device's local state and image; no command is sent to the home.
		for (Device device : deviceGrid.getList())
			device.update(Device.STATEID_OFF);
	}

	/**
	 * 根据服务器信息改变某一设备的状态
	 * 
	 * @param deviceTypeId
	 * @param deviceId
	 * @param stateId
	 */
	public void update(int deviceTypeId, int deviceId, int stateId)
	{
		try
		{
			// An unknown type or id ends in a NullPointerException, which is caught so the update
			// is dropped. One thrown inside the device's update is dropped too.
			deviceGrid.get(deviceTypeId, deviceId).update(stateId);
		} catch (NullPointerException e)
		{
		}
	}
}

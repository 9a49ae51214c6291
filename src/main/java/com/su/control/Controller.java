/*
 * Application-facing singleton over Connector. On first creation it registers listeners named in
 * an XML config and passes Connector the saved login name and password. start opens a session and
 * keeps the returned SError code. Device updates arrive on Connector's receive thread through
 * receive, which patches the stored HouseInfo and queues the change, then posts updateDeviceRun so
 * DeviceManager is updated on the current handler's thread; lock guards the queue between the two
 * threads.
 */
package com.su.control;

import com.su.base.ApplicationManager;
import com.su.cmd.HouseInfo;
import com.su.cmd.RoomInfo;
import com.su.cmd.UpdateDeviceCmd;
import com.su.data.DataSource;
import com.su.data.UserInfo;
import com.su.device.DeviceManager;
import com.su.downloadip.DownloadIP;
import com.su.util.LinkedListQueue;
import com.su.xml.ParseXmlService;

import java.util.ArrayList;
import java.util.List;

public class Controller {
	private static Controller instance;

	public static Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
			// init runs only on first creation, so listeners are registered once.
			instance.init();
		}
		return instance;
	}

	public void end() {
		connector.end();
		state = SError.SERVER_REFUSED;
	}

	public Connector getConnector() {
		return connector;
	}

	private void init() {
		state = SError.FIND_SERVER_FAIL;
		connector = Connector.getInstance();
		connector.setController(this);

		// 根据配置通过反射添加监听器
		ParseXmlService pxs = new ParseXmlService();
		try {
			// Each entry's text is split on '='; the first part picks the listener kind and the
			// third is the class name. Entries containing "init" are built through a static
			// getInstance, others through a no-argument constructor. Any exception stops the
			// remaining entries, since the catch is outside the loop.
			List listinfo = pxs.getReflectParams();
			for (int i = 0; i < listinfo.size(); i++) {
				String str = listinfo.get(i).toString();
				String[] params = str.split("=");
				String rClassPath = params[2];
				if (params[0].equals("CmdListener")) {
					if (str.contains("name") && str.contains("init")) {// 带有"init"的通过getInstance()获得单例
						Class<?> listenerClass = Class.forName(rClassPath);
						CmdListener cl = (CmdListener) listenerClass.getMethod(
								"getInstance").invoke(null, null);
						// The listener supplies its own command id for routing.
						connector.addCmdListener(cl.getCmdId(), cl);
					} else if (str.contains("name") && !str.contains("init")) {
						CmdListener cl = (CmdListener) Class.forName(rClassPath)
								.newInstance();// 否则直接产生实例对象
						connector.addCmdListener(cl.getCmdId(), cl);
					}
				} else if (params[0].equals("ConnectStateListener")) {// 是conStateListener，没有ID
					if (str.contains("name") && str.contains("init")) {
						Class<?> listenerClass = Class.forName(rClassPath);
						ConnectStateListener csl = (ConnectStateListener) listenerClass
								.getMethod("getInstance").invoke(null, null);
						connector.addConnectStateListener(csl);
					} else if (str.contains("name") && !str.contains("init")) {
						ConnectStateListener csl = (ConnectStateListener) Class
								.forName(rClassPath).newInstance();
						connector.addConnectStateListener(csl);
					}
				}
			}
		} catch (Exception e) {
			ApplicationManager.getInstance().log(e);
		}

		// 把连接的参数设置给Connector
		UserInfo uInfo = DataSource.getInstance().getUserInfo();
		// Credentials are read once here; Connector only sees later values if setLoginParams is
		// called again.
		connector.setLoginParams(uInfo.getUserName(), uInfo.getPassword());
	}

	public void initionalDevice() {
		// Posts the same drain step receive uses, to push any queued state changes to
		// DeviceManager.
		ApplicationManager.getInstance().getCurrentHandler()
				.postDelayed(updateDeviceRun, 1);
	}

	public int isStarted() {
		return state;
	}

	public <T> void p(T t) {
		ApplicationManager.getInstance().log(t);
	}

	public void receive(UpdateDeviceCmd udc) {
		// Called on Connector's receive thread; the handler then drains the queue on its own
		// thread.
		p("recv cmd: " + udc);
		updateCmd(udc);

		ApplicationManager.getInstance().getCurrentHandler()
				.postDelayed(updateDeviceRun, 1);
	}

	public void sendCmd(byte[] cmd) {
		connector.sendCmd(cmd);
	}

	public void sendCmdToHome(int sceneId) {
		connector.sendCmdToHome(sceneId);
		p("send，情景模式，id：" + sceneId);
	}

	public void sendCmdToHome(int deviceType, int deviceId, int stateId,
			byte[] data) {
		UpdateDeviceCmd udc = new UpdateDeviceCmd(deviceType, deviceId, stateId,
				data);
		connector.sendCmdToHome(udc);
		p("send cmd: " + udc);
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public int start() {
		// Each start gets a fresh queue, dropping updates left from an earlier session.
		deviceUpdateInfos = new LinkedListQueue<DeviceUpdateInfo>();
		state = SError.FIND_SERVER_FAIL;
		state = connector.start();
		return state;
	}

	private void updateCmd(UpdateDeviceCmd udc) {
		// Every device in every room whose type id and device id both match gets the new state, so
		// duplicates are all updated.
		synchronized (lock) {
			deviceUpdateInfos.put(new DeviceUpdateInfo(udc.getDeviceTypeId(),
					udc.getDeviceId(), udc.getStateId()));

			// 更新客户端的设备的状态信息
			HouseInfo hInfo = DataSource.getInstance().getHouseInfo();
			int roomNum = hInfo.getRoomNum();
			for (int i = 0; i < roomNum; i++) {
				RoomInfo rInfo = hInfo.get(i);
				int deviceNum = rInfo.getDeviceNum();
				for (int j = 0; j < deviceNum; j++)
					if (udc.getDeviceTypeId() == rInfo.get(j).getDeviceTypeId()
							&& udc.getDeviceId() == rInfo.get(j).getDeviceId()) {
						rInfo.get(j).setStateId(udc.getStateId());
						p("更新HouseInfo的DeviceInfo");
					}
			}
			lock.notifyAll();
		}
	}

	public static ArrayList<DownloadIP> ipList = new ArrayList<DownloadIP>();

	private volatile int state;
	private Connector connector;
	private Object lock = new Object();
	private LinkedListQueue<DeviceUpdateInfo> deviceUpdateInfos; /** 保存动作更新的命令 **/

	/**
	 * Holds lock while it empties the queue, passing each entry to DeviceManager.
	 */
	private Runnable updateDeviceRun = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				while (!deviceUpdateInfos.empty()) {
					DeviceUpdateInfo deviceUpdateInfo = deviceUpdateInfos.get();
					DeviceManager.getInstance().update(
							deviceUpdateInfo.getDeviceType(),
							deviceUpdateInfo.getDeviceId(),
							deviceUpdateInfo.getStateId());
				}
				lock.notifyAll();
			}
		}
	};
}

/*
 * Keeps one socket session with the home server. start connects through MultiConnection, logs in,
 * then runs a receive thread and a check thread for as long as state stays SUCCESS. Every frame on
 * the wire is CMD_START, an id byte, a body and CMD_END. readPhoneCmd handles the built-in ids
 * itself, hands other ids to registered CmdListeners and passes device updates to the Controller
 * given to setController. Writers lock the shared output stream so frames from different threads
 * stay whole, and read or write failures call end and then notify ConnectStateListeners; setIP and
 * setPort must be called before start.
 */
package com.su.control;

import android.app.Activity;

import com.su.activity.MainActivity;
import com.su.activity.PublicDialog;
import com.su.base.ApplicationManager;
import com.su.cmd.Cmd;
import com.su.cmd.DeviceInfo;
import com.su.cmd.HouseInfo;
import com.su.cmd.RoomInfo;
import com.su.cmd.UpdateDeviceCmd;
import com.su.data.ConFlag;
import com.su.data.DataSource;
import com.su.util.MultiConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

// 负责底层协议的处理 
public class Connector {
	
	private static Connector instance;

	/**
	 * Builds the single instance on first call; with package access, outside code reaches it
	 * through Controller.getConnector.
	 */
	static Connector getInstance() {
		if (instance == null)
			instance = new Connector();
		return instance;
	}

	private Connector() {
	}

	// 增加用于侦听命令反馈的监听器
	public void addCmdListener(Byte cmdId, CmdListener obj) {
		// Holds one listener per id, so a new one replaces an earlier one; only ids not matched by
		// readPhoneCmd's built-in cases ever reach a listener.
		synchronized (cmdListeners) {
			if (cmdListeners.containsKey(cmdId))
				cmdListeners.remove(cmdId);
			cmdListeners.put(cmdId, obj);
		}
	}

	public void addConnectStateListener(ConnectStateListener obj) {
		synchronized (conListeners) {
			conListeners.add(obj);
		}
	}

	/**
	 * Runs the login handshake on the socket smartConnect opened, with a 10 s read timeout
	 * bounding the wait for the reply. The reply must begin with CMD_START and PHONE_LOGIN, then
	 * readPhoneLogin sets logined. Returns an SError code: a timeout, a wrong reply header or an
	 * IllegalArgumentException gives FIND_SERVER_FAIL, and a rejected login gives LOGIN_FAIL after
	 * the session is ended.
	 */
	private int domainConnect() { // 建立数据流，并用用户名、密码登录服务器
		// 连接
		try {
			socket.setSoTimeout(10 * 1000);
			try {
				out = new DataOutputStream(socket.getOutputStream());
				in = new DataInputStream(socket.getInputStream());
			} catch (IOException e) {
				p(e);
				return SError.SERVER_REFUSED;
			}
			// 登陆
			sendLoginCmdToHome();
			if (Cmd.CMD_START != in.readByte() || Cmd.PHONE_LOGIN != in.readByte())
				return SError.FIND_SERVER_FAIL;
			readPhoneLogin();
			if (!logined) {
				p("登陆失败，可能是用户名或密码错误");
				exitMyself();
				return SError.LOGIN_FAIL;
			}
			// Zero disables the timeout so the receive thread's blocking reads wait through quiet
			// periods; the check thread is what detects a dead link.
			socket.setSoTimeout(0);
		}
		catch (SocketTimeoutException e) {
			p(e);
			return SError.FIND_SERVER_FAIL;
		}
		catch (IOException e) {
			p(e);
			return e.getMessage().contains("Connection refused") ? SError.SERVER_REFUSED
					: SError.FIND_SERVER_FAIL;
		}
		catch(IllegalArgumentException e){
			p(e);
			return SError.FIND_SERVER_FAIL;
		}
		// Only a fully logged-in connection records its resolved address in DataSource.
		DataSource.getInstance().setParsedIp(socket.getInetAddress().getHostAddress());
		DataSource.getInstance().saveAll();
		return SError.SUCCESS;
	}

	/**
	 * Sets state away from SUCCESS first so both thread loops stop at their next check; closing
	 * the socket also makes a blocked read throw.
	 */
	public void end() {
		state = SError.SERVER_REFUSED;
		logined = false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			p(e);
		}
		// The receive and check threads may both end the connection at once, so neither waits
		// for the other; only another thread joins them.
		boolean own = Thread.currentThread() == recvThread || Thread.currentThread() == checkThread;
		try {
			// A thread never interrupts or joins itself; interrupting the check thread wakes its
			// sleep, which ends its loop.
			if (Thread.currentThread() != recvThread && recvThread != null) {
				recvThread.interrupt();
				if (!own)
					recvThread.join();
			}
		} catch (InterruptedException e) {
			p(e);
		}
		try {
			if (Thread.currentThread() != checkThread && checkThread != null) {
				checkThread.interrupt();
				if (!own)
					checkThread.join();
			}
			checkThread = null;
		} catch (InterruptedException e) {
			p(e);
		}
	}

	private void exitMyself() {
		end();
	}

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getState() {
		return state;
	}

	public boolean isLogined() {
		return logined;
	}

	/**
	 * Callbacks run on the calling thread while conListeners is locked, so registration from other
	 * threads waits until every callback returns.
	 */
	private void notifyConnected() {
		synchronized (conListeners) {
			for (int i = 0, j = conListeners.size(); i < j; i++) {
				conListeners.get(i).connected();
			}
		}
	}

	private void notifyDisconnected() {
		synchronized (conListeners) {
			for (int i = 0, j = conListeners.size(); i < j; i++) {
				conListeners.get(i).disconnected();
			}
		}
	}

	public <T> void p(T t) {
		ApplicationManager.getInstance().log(t);
	}

	// 收到服务器的检测反馈，清零未响应次数
	private void readPhoneCheck() throws IOException {
		// A check reply has an empty body, so only the end marker is read before the unanswered
		// counter is reset.
		if (Cmd.CMD_END == in.readByte()) {
			noCheckedTimes = 0;
		} else
			p("wrong data from:" + ip);
	}

	/**
	 * Reads exactly one frame; each parser called here consumes its own body and CMD_END. For an
	 * unknown id nothing more is consumed, so its body bytes are later seen as data not starting
	 * with CMD_START.
	 */
	private void readPhoneCmd() throws IOException {
		byte data = in.readByte();
		if (Cmd.CMD_START == data) {
			switch (data = in.readByte()) {
			case Cmd.PHONE_CHECK:
				readPhoneCheck();
				break;
			case Cmd.UPDATE_DEVICE:
				readUpdateDeviceCmd();
				break;
			case Cmd.PHONE_LOGIN:
				readPhoneLogin();
				break;
			case Cmd.PHONE_EXIT:
				readPhoneExit();
				break;
			case Cmd.PHONE_INITINFO:
				readPhoneInitInfo();
				break;
			default:
				// data autoboxes to Byte, matching the Byte keys stored by addCmdListener.
				if (cmdListeners.containsKey(data)) {
					cmdListeners.get(data).execute(in);
					break;
				}
				p("unrecognized cmdId:" + data + " from:" + ip);
			}
		} else {
			// available counts only bytes already buffered, so the dump holds the stray byte plus
			// those; e.g. with 3 bytes waiting, buf has 4 entries.
			int size = in.available();
			byte[] buf = new byte[size + 1];
			buf[0] = data;
			in.read(buf, 1, size);
			p("wrong data" + Arrays.toString(buf) + " from:" + ip);
			ApplicationManager.getInstance().showInfo("wrong data"+Arrays.toString(buf)+" from:"+ip);
		
		}
	}

	// 处理服务器主动发过来的退出命令
	private void readPhoneExit() throws IOException {
		// Ends the session before the dialog, and listeners are not notified here, so the
		// forced-exit dialog is the only reaction.
		if (Cmd.CMD_END == in.readByte()) {
			exitMyself();
			final Activity ac=ApplicationManager.getInstance().getCurrentActivity();
			// This runs on the receive thread, so the dialog is posted to the current activity's
			// UI thread.
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PublicDialog.getInstance().showDialog(ac, PublicDialog.FORCE_EXIT, "强制下线");
				}
			});
		} else
			p("wrong data from:" + ip);
	}

	// 成功登陆后，更新主页面信息
	private void readPhoneInitInfo() throws IOException {
		// 读取
		HouseInfo hInfo = new HouseInfo();
		// Body layout: room count, then per room its id, name, rows, columns and device count.
		// Each device follows as type id, device id, state id, description, row and column. Then
		// comes a count of scene id/name pairs, then CMD_END; strings use writeUTF's
		// length-prefixed form.
		int roomNum = in.readInt(), i, j;
		for (i = 0; i < roomNum; i++) {
			RoomInfo info = new RoomInfo();
			info.setRoomId(in.readInt());
			info.setRoomName(in.readUTF());
			info.setRowCount(in.readInt());
			info.setColumnCount(in.readInt());
			int deviceNum = in.readInt();
			for (j = 0; j < deviceNum; j++) {
				int deviceTypeId = in.readInt();
				int deviceId = in.readInt();
				int stateId = in.readInt();
				String description = in.readUTF();
				int rowIndex = in.readInt();
				int columnIndex = in.readInt();
				info.add(new DeviceInfo(deviceTypeId, deviceId, stateId, description,
						rowIndex, columnIndex));
			}
			hInfo.add(info);
		}
		int size = in.readInt();
		for (i = 0; i < size; i++)
			hInfo.getSceneMode().put(in.readInt(), in.readUTF());

		// The parsed house replaces DataSource's only when the frame closes correctly; otherwise
		// it is dropped.
		if (Cmd.CMD_END == in.readByte()) {
			DataSource.getInstance().setHouseInfo(hInfo);
		
			final Activity ac=ApplicationManager.getInstance().getCurrentActivity();
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If MainActivity does not exist yet, the data is only stored.
					if(MainActivity.getInstance()!=null)
						MainActivity.getInstance().initContentView();
				}
			});
			
			p(hInfo.toString());
		} else
			p("wrong data from:" + ip);
	}

	// 读取服务器返回的登录结果
	private void readPhoneLogin() throws IOException {
		// An unknown status byte leaves res false, so logined becomes true only for
		// PHONE_LOGIN_SUCCESS followed by CMD_END; without CMD_END logined is left unchanged.
		boolean res = false;
		byte state = in.readByte();
		if (Cmd.PHONE_LOGIN_SUCCESS == state)
			res = true;
		else if (Cmd.PHONE_LOGIN_FAIL == state)
			res = false;
		else
			p("wrong data from:" + ip);

		if (Cmd.CMD_END == in.readByte()) {
			logined = res;
		} else
			p("wrong data from:" + ip);
	}

	/**
	 * Body: type id, device id, state id, payload length, payload bytes, CMD_END; only a correctly
	 * closed frame reaches the Controller, which then runs on this receive thread.
	 */
	private void readUpdateDeviceCmd() throws IOException {
		int deviceTypeId = in.readInt();
		int deviceId = in.readInt();
		int stateId = in.readInt();
		int dataLen = in.readInt();
		byte[] data = readBlock(dataLen);
		if (Cmd.CMD_END == in.readByte()) {
			controller.receive(new UpdateDeviceCmd(deviceTypeId, deviceId, stateId, data));
		} else
			p("wrong data from:" + ip);
	}

	// 按块读取指定长度的数据，缓冲区随实际收到的数据增长
	private byte[] readBlock(int len) throws IOException {
		// A negative length throws, and the receive loop's catch-all then ends the session and
		// notifies listeners.
		if (len < 0)
			throw new IOException("invalid data length:" + len + " from:" + ip);
		// Memory grows only as data arrives; e.g. len 20000 reads 8192, 8192, then 3616 bytes, and
		// len 0 returns an empty array. readFully throws EOFException if the stream ends early.
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * Removes whatever is registered for cmdId; obj is not compared.
	 */
	public void removeCmdListener(Byte cmdId, CmdListener obj) {
		synchronized (cmdListeners)

		{
			if (cmdListeners.containsKey(cmdId))
				cmdListeners.remove(cmdId);
		}
	}

	public void removeConnectStateListener(ConnectStateListener obj) {
		synchronized (conListeners) {
			conListeners.remove(obj);
		}
	}

	private void sendCheckCmd() throws IOException {
		// 定时发送该指令给服务器，判断服务器没有掉线
		synchronized (out) {
			out.writeByte(Cmd.CMD_START);
			out.writeByte(Cmd.PHONE_CHECK);
			out.writeByte(Cmd.CMD_END);
			out.flush();
		}
	}

	// 向服务器发送命令, 通用的方法,原封不动的转发
	public void sendCmd(byte[] cmd) {
		// cmd must already be a complete frame. On failure the session ends and listeners are
		// notified on the caller's thread.
		synchronized (out) {
			try {
				out.write(cmd);
				out.flush();
			} catch (IOException e) {
				p(e);
				exitMyself();
				notifyDisconnected();
			}
		}
	}

	// 给服务器发送情景模式选择命令
	public void sendCmdToHome(int sceneId) {
		// Frame: CMD_START, UPDATE_SCENE, a 4-byte scene id, CMD_END.
		synchronized (out) {
			try {
				out.writeByte(Cmd.CMD_START);
				out.writeByte(Cmd.UPDATE_SCENE);
				out.writeInt(sceneId);
				out.writeByte(Cmd.CMD_END);
				out.flush();
			} catch (IOException e) {
				p(e);
				exitMyself();
				instance.notifyDisconnected();
			}
		}
	}

	/**
	 * The whole frame comes from udc.toBytes.
	 */
	public void sendCmdToHome(UpdateDeviceCmd udc) {
		synchronized (out) {
			try {
				out.write(udc.toBytes());
				out.flush();
			} catch (IOException e) {
				p(e);
				exitMyself();
				notifyDisconnected();
			}
		}
	}

	/** 主动向服务器发送退出命令 **/
	public void sendExitCmdToServer() throws IOException {
		// Unlike the other senders, a write failure reaches the caller and the session is not
		// ended here.
		synchronized (out) {
			out.writeByte(Cmd.CMD_START);
			out.writeByte(Cmd.PHONE_EXIT);
			out.writeByte(Cmd.CMD_END);
			out.flush();
		}
	}

	// 向服务器发送用户信息，并获取登录信息
	private void sendLoginCmdToHome() {
		// writeUTF cannot write null, so missing credentials go out as empty strings; the reply is
		// read back in domainConnect.
		synchronized (out) {
			try {
				if (userName == null)
					userName = "";
				if (password == null)
					password = "";

				out.writeByte(Cmd.CMD_START);
				out.writeByte(Cmd.PHONE_LOGIN);
				out.writeUTF(userName);
				out.writeUTF(password);
				out.writeByte(Cmd.CMD_END);
				out.flush();
			} catch (IOException e) {
				p(e);
				// If the write fails, end closes the socket, so domainConnect's next readByte
				// throws and it returns an error code.
				exitMyself();
				notifyDisconnected();
			}
		}
	}
	
	public void setController(Controller controller) {
		this.controller = controller;
	}

	public void setIP(String iP) {
		ip = iP;
	}

	public void setLoginParams(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * A null socket or any Throwable, including one escaping domainConnect, leaves the result
	 * FIND_SERVER_FAIL.
	 */
	private int smartConnect() {
		int res = SError.FIND_SERVER_FAIL;
		try {
			socket = new MultiConnection().connect(ip, port, 5000, 5,
					10000);
			if (socket != null) 
				res = domainConnect(); // 连接后，双方交互
		} catch (Throwable e) {
			p(e);
		}
		return res;
	}

	/**
	 * Resets the counter and login flag, then connects. Threads start and listeners hear connected
	 * only on SUCCESS, so a failed start returns its code with no threads running.
	 */
	public int start() {
		int result = SError.FIND_SERVER_FAIL;
		this.state = SError.FIND_SERVER_FAIL;
		noCheckedTimes = 0;
		logined = false;
		if (ip != null && ip.length() > 0) {
			result = smartConnect();
			if (result == SError.SUCCESS) {
				p("已经连接server!");
				state = SError.SUCCESS;
				// 新建线程，用来接收消息
				recvThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// state is volatile, so end called from another thread stops this loop
						// after the current read.
						while (state == SError.SUCCESS)
							try {
								readPhoneCmd();
							} catch (EOFException e) {
								exitMyself();
								notifyDisconnected();
							} catch (SocketException e) {
								// "Socket closed" is what a read sees after end closed the socket
								// locally, so it is only logged; the other messages still end the
								// session and notify listeners.
								if (e.getMessage().equals(
										"Connection reset")) {
									p(e.getMessage());
									exitMyself();
									notifyDisconnected();
								} else if (e.getMessage().equals(
										"Socket closed"))
									p(e.getMessage());
								else {
									p(e.getMessage());
									exitMyself();
									notifyDisconnected();
								}
							} catch (Throwable e) {
								p(e);
								exitMyself();
								notifyDisconnected();
							}
					}
				});
				recvThread.setName("Connector#recvThread");
				recvThread.start();
				
				// 新建线程,用于给服务器发检测消息 作用：判断类Connector的状态 
				checkThread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (state == SError.SUCCESS)
							try {
								sendCheckCmd();
								// The counter rises before each sleep and readPhoneCheck resets it
								// on each reply; five checks in a row without a reply, about 50 s,
								// end the session.
								noCheckedTimes++;
								
								// 每次检查后等待10s，连续多次收不到检测反馈信息，就认为掉线了
								try {
									Thread.sleep(10000);
								} catch (InterruptedException e) {
									// end interrupts this thread, so an interrupted sleep means
									// the session is over.
									break;
								}
								if (noCheckedTimes >= maxNoCheckedTimes) {
									
									ApplicationManager.getInstance().log("no checked cmd, restart!");
									exitMyself();
									instance.notifyDisconnected();
								}
							} catch (IOException e) {
								exitMyself();
								instance.notifyDisconnected();
							}
					}

				});
				checkThread.setName("Connector#checkThread");
				checkThread.start();
				// Runs on the caller's thread once both threads are running.
				notifyConnected();
				result = state;
			}
		}
		return result;
	}

	private String ip; // 域名或IP地址
	private String userName;
	private String password;
	private int port;
	private Socket socket = null;
	private ConFlag domainConFlag = ConFlag.UNKNOWN; // 区分是域名还是ip地址
	private ConFlag parsedConFlag = ConFlag.UNKNOWN; // ip地址是否解析过
	/**
	 * SUCCESS only while a session is up; both thread loops poll it.
	 */
	private volatile int state = SError.FIND_SERVER_FAIL;
	/**
	 * Hashtable's own locking and the synchronized blocks both cover reads from the receive
	 * thread.
	 */
	private Hashtable<Byte, CmdListener> cmdListeners = new Hashtable<Byte, CmdListener>();
	private List<ConnectStateListener> conListeners = new ArrayList<ConnectStateListener>();
	/**
	 * Also the lock that keeps frames from different threads from interleaving.
	 */
	private DataOutputStream out;
	private DataInputStream in;
	private Controller controller;

	private static final int maxNoCheckedTimes = 5;// 10s*5=50s，无响应就认为断网了
	/**
	 * Written by both the check and receive threads, hence volatile.
	 */
	private volatile int noCheckedTimes;
	private volatile boolean logined;
	private Thread recvThread;
	private Thread checkThread;
}

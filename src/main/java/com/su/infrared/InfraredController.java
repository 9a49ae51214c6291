/*
 * Handles command id 12 for infrared controllers over the Controller link, with each packet framed
 * by Cmd.CMD_START and Cmd.CMD_END. On connect it sends an init request and, when
 * InfraredInfoBean.deviceId is set, a sub-command 5 packet carrying the device id and user name.
 * Incoming sub-command 2 fills InfraredInfoBean.redBean with per-controller tables from key code
 * to voice command, and sub-command 4 reports whether a key ran. disconnected and onResult do
 * nothing.
 */
package com.su.infrared;

import android.util.Log;

import com.su.base.ApplicationManager;
import com.su.cmd.Cmd;
import com.su.control.CmdListener;
import com.su.control.ConnectStateListener;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.infraredactivity.InfraredInfoBean;
import com.su.speech.iflytek.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 命令转换器
 * 描述：  非 UI 有关的处理；组装数据，发送命令；拆分数据，更新 UI 显示
 */
public class InfraredController implements CmdListener, ConnectStateListener,
		UploadListener {
	/** 指令ID - 红外控制器命令 */
	private static final byte CMD_ID = 12;
	/** 指令子类ID-初始化请求 */
	private static final byte SUB_CMD_INIT_REQUEST = 1;
	/** 指令子类ID-初始化数据 */
	private static final byte SUB_CMD_INIT_DATA = 2;
	/** 指令子类ID-命令确认 */
	private static final byte SUB_CMD_INFRARED_CMD_CONFIRM = 4;

	private static Controller ctrl = null;
	Hashtable<Integer, String> keyTable;
	private static InfraredController instance = null;

	/**
	 * Lazy creation without locking; the constructor is public, and each construction reassigns
	 * the static ctrl.
	 */
	public static InfraredController getInstance() {
		if (instance == null) {
			instance = new InfraredController();
		}
		return instance;
	}

	public static Controller getCtrl() {
		return ctrl;
	}

	private ApplicationManager manager;

	public InfraredController() {
		ctrl = Controller.getInstance();
		manager = ApplicationManager.getInstance();
	}

	@Override
	public void execute(DataInputStream in) throws IOException {
		// Reads the sub-command first; for any other sub-command only the end byte is read
		// afterwards.
		byte subCmd = in.readByte();
		switch (subCmd) {
		case SUB_CMD_INIT_DATA:
			Log.d("====111111=====", "=======");
			// The layout is a controller count, then per controller its code, its key count and
			// that many pairs of int key code and UTF voice string.
			int redcount = in.readInt(); // 红外控制器数量
			for (int i = 0; i < redcount; i++) {
				int code = in.readInt(); // 红外控制器编号
				int keycount = in.readInt(); // 所有的指令个数
				// A fresh table for each controller; put replaces any earlier table stored under
				// the same code.
				keyTable = new Hashtable<Integer, String>();
				for (int key = 0; key < keycount; key++) {
					Integer keycode = in.readInt(); // 指定键值
					String abnf = in.readUTF(); // 语音指令

					keyTable.put(keycode, abnf);
				}

				InfraredInfoBean.redBean.put(code, keyTable);
			}
			break;

		case SUB_CMD_INFRARED_CMD_CONFIRM:
			// 接收确认包
			int deviceId = in.readInt(); // 红外控制器
			// When the controller is unknown, the key int and flag byte are still consumed below
			// so that the end marker stays aligned.
			if(InfraredInfoBean.redBean.containsKey(deviceId)){
				Hashtable<Integer, String> hashtable = InfraredInfoBean.redBean.get(deviceId);
				Integer key=in.readInt(); //键值
				byte success = in.readByte();  //成功与否标志
				String keyName = hashtable.get(key);
				if(keyName!=null){
					// A flag of 1 means success; any other value is reported as failure.
					if (success == 1) {
						ApplicationManager.getInstance().showInfo(keyName+"执行成功!");
					} else {
						ApplicationManager.getInstance().showInfo(keyName+"执行失败!");
					}
				}else{
					ApplicationManager.getInstance().log("红外确认命令异常， 收到不存在的btnId="+key);
				}
			} else {
				// 跳过未知控制器的键值和标志
				in.readInt();
				in.readByte();
			}
			break;
		}

		// 结束标记正确性比较
		byte end = in.readByte();
		// A mismatch is only logged; nothing is rolled back.
		if (Cmd.CMD_END != end) {
			ApplicationManager.getInstance().log("错误的结尾");
		}

	}

	@Override
	public byte getCmdId() {
		return CMD_ID;
	}

	@Override
	public void connected() {
		// 发送初始化请求
		byte[] cmd = new byte[] { Cmd.CMD_START, CMD_ID,
				SUB_CMD_INIT_REQUEST, Cmd.CMD_END };
		// A 4-byte request: start, command id, sub-command 1, end.
		Controller.getInstance().sendCmd(cmd);
		
		if (InfraredInfoBean.deviceId != -1) {
			// 发送设备ID和用户名
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);

			try {
				// 写入数据
				out.writeByte(Cmd.CMD_START);
				out.writeByte(CMD_ID);

				// Sub-command 5 is followed by a fixed byte 1, deviceId as a 4-byte int and the
				// user name as writeUTF (2-byte length, then modified UTF-8).
				out.writeByte(5);

				out.writeByte(1);
				out.writeInt(InfraredInfoBean.deviceId); 
				String userName = DataSource.getInstance().getUserInfo().getUserName();
				out.writeUTF(userName); // 用户名

				out.writeByte(Cmd.CMD_END);
				Controller.getInstance().sendCmd(bo.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 请求房间初始化数据
		manager.log("send 请求房间初始化数据 to server!");
	}

	@Override
	public void disconnected() {
	}

	@Override
	public void onResult(int result) {
	}


}

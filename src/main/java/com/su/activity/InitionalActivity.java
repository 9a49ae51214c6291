/*
 * Starts the connection to the house controller at launch and opens the main screen on success.
 * onCreate, and any later onStart, call iniClient on a worker thread. iniClient takes the saved ID
 * as the address or looks it up, restarts the shared Controller with that address and checks the
 * start result. Failures are handled on the UI thread, which either calls iniClient again or shows
 * a dialog. failCount, iniResult and the shared IpPortInfo carry state between attempts.
 */
package com.su.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.smarthouse.R;
import com.su.base.ApplicationManager;
import com.su.base.BaseActivity;
import com.su.control.Connector;
import com.su.control.Controller;
import com.su.control.SError;
import com.su.data.DataSource;
import com.su.data.IpPortInfo;
import com.su.downloadip.DownloadIP;
import com.su.util.Reboot;
import com.su.util.TimeUtil;
import com.su.util.Util;

public class InitionalActivity extends BaseActivity {
	
	private Connector connector;
	private Controller ctrl;
	private String ip;
	private Integer port;
	/**
	 * Volatile because it is written on the worker thread and read in the UI-thread runnable.
	 */
	private volatile int iniResult;
	/**
	 * Fetched once when the activity is constructed; the address changes below are made on this
	 * shared object.
	 */
	private IpPortInfo ipPort=DataSource.getInstance().getIpPortInfo();  //读取保存的配置数据	
	
	/**
	 * Lets the first onStart skip the connect that onCreate has just started, so only later
	 * onStart calls, such as on return from another screen, reconnect.
	 */
	private volatile boolean firstStart = true;

	/**
	 * 初始化客户端控制类
	 * @param downloadIp
	 */
	private void iniClient(final boolean downloadIp) {
		
		// With downloadIp false the ID step is skipped and the address already in ipPort is
		// reused, which is how retries keep the current target.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TimeUtil.logTime("before get saved data");
				if (downloadIp) {
					// An ID that is a dotted IPv4 address is used directly with the default port;
					// anything else goes to the lookup request, and ipPort is read right after
					// that call returns.
					if(!isIp(ipPort.getId())) {//如果是ID就需要通过ID查找服务器IP
						DownloadIP.getInstance().IPServerLogin(ipPort.getId());//发送ipServerLogin请求至downloadIP 					
					}else{
						ipPort.setIp(ipPort.getId());
						ipPort.setPort(getResources().getString(R.string.default_port));
					}
				}
				
				ip = ipPort.getIp();		
			
				try {
					// A missing or non-numeric saved port becomes 0 instead of ending the thread
					// with an exception.
					port = Integer.parseInt(ipPort.getPort());
				} catch (NumberFormatException e) {
					port = 0;
				}			
				
				TimeUtil.logTime("before iniThread.start()");
				ctrl = Controller.getInstance();
				connector = ctrl.getConnector();				
				connector.setIP(ip);
				connector.setPort(port);
			
				// Stops whatever the controller was running before starting it again with the
				// address just set, so each retry starts over.
				ctrl.end();	
				
				// Any result other than SUCCESS is handled below on the UI thread.
				iniResult = ctrl.start();	
				
				if (iniResult == SError.SUCCESS) {
					Intent in = new Intent();
					in.setClass(InitionalActivity.this, MainActivity.class);
					// Started from the worker thread; this activity is not finished here.
					startActivity(in);
					//注册开机启动事件
					boolean bootStart = Boolean.parseBoolean(Util.getStrObjFromServerConfig(InitionalActivity.this,"boot"));
					if(bootStart){
						Reboot.getInstance().autoReboot();
					}

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// LOGIN_FAIL is never retried, because a second attempt cannot change
							// the credentials. Other codes retry the same address up to 4 more
							// times before the dialog appears.
							if (SError.LOGIN_FAIL != iniResult) {
								// Trace: failures one to four retry, and the fifth makes failCount
								// 5 and falls through. The count is not reset when the code below
								// switches to the default address, so a failure there (failCount
								// 6) goes straight to those checks.
								failCount++;
								if (failCount < 5) {
									
									iniClient(false);
									
									ApplicationManager.getInstance().showInfo("正在连接，请等待...");
									
									return;					
								}
							}
						
							String info = "请查看配置";
							
							// The default port is also parsed so it can be compared with the
							// connector's integer port.
							String default_ip=getResources().getString(R.string.default_ip);
							String default_port=getResources().getString(R.string.default_port);
							int d_port=Integer.parseInt(default_port);
							
							// For FIND_SERVER_FAIL, SERVER_REFUSED and FIND_SERVER_TIMEOUT, if the
							// connector is not already on the default IP and port, the saved
							// address is replaced with the default and one more attempt is made.
							// Once on the default, the dialog is shown instead.
							if (SError.FIND_SERVER_FAIL == iniResult) {
								info = "请检查网络是否正常，\n且ID是否正确.";
									// Either a different IP or a different port counts as not yet
									// being on the default.
									if (!default_ip.equals(ctrl.getConnector().getIP())||d_port!=ctrl.getConnector().getPort()) {	
										ctrl.end();
										ipPort.setIp(default_ip);
										ipPort.setPort(default_port);
										iniClient(false);
										ApplicationManager.getInstance().showInfo("连接失败，尝试局域网连接。。。");
										return;
									}								
							} else if (SError.LOGIN_FAIL == iniResult) {
								info = "请检查用户和密码是否正确.";
							} else if (SError.SERVER_REFUSED == iniResult) {
								info = "服务器拒绝访问，\n请检查ID是否正确.";
									if (!default_ip.equals(ctrl.getConnector().getIP())||d_port!=ctrl.getConnector().getPort() ) {	
										ctrl.end();
										ipPort.setIp(default_ip);
										ipPort.setPort(default_port);
										iniClient(false);
										ApplicationManager.getInstance().showInfo("连接失败，尝试局域网连接。。。");
										return;
									}							
							}else if (SError.FIND_SERVER_TIMEOUT == iniResult) {
								info = "连接服务器超时，\n请检查网络是否正常.";
								if (!default_ip.equals(ctrl.getConnector().getIP())||d_port!=ctrl.getConnector().getPort() ) {	
									ctrl.end();
									ipPort.setIp(default_ip);
									ipPort.setPort(default_port);
									iniClient(false);
									ApplicationManager.getInstance().showInfo("连接失败，尝试局域网连接。。。");
									return;
								}							
							}
							// Reached for LOGIN_FAIL, for any code not listed above, and for the
							// listed codes once the connector already uses the default address.
							PublicDialog.getInstance().showDialog(InitionalActivity.this, PublicDialog.CONNECT_FAIL, info);

						}
					});
				}
			}
		}).start();

	}

	private int failCount = 0;

	public void onBackPressed() {	
	
		ApplicationManager.getInstance().twiceToExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TimeUtil.logTime("start");
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.load);
		// When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity closes at once and
		// no connection is started.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
			finish();
		} else {
			// Reset so each new launch gets the full set of retries.
			failCount = 0;
			iniClient(true);			
			firstStart = true;
			TimeUtil.logTime("end create");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (firstStart) {
			firstStart = false;
		} else {
			failCount = 0;
			iniClient(true);
		}
	}

	/*
	 *判断ID字符串是否为IP地址
	 */
	public boolean isIp(String ip){
        String regex = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        // A null ID counts as not an IP, so it takes the lookup path.
        return ip!=null?ip.matches(regex):false;
	}
}

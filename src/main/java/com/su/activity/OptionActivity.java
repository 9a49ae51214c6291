/*
 * Screen for choosing the server ID. The text field is filled from the saved IpPortInfo. OK writes
 * the typed ID back with the loaded IP and port, saves through DataSource and opens
 * OptionSwitchActivity. When the window first gets focus, a drop-down of saved phone IDs is built,
 * and handler messages pick an entry into the field or delete it from the stored list.
 */
package com.su.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.smarthouse.R;
import com.su.base.BaseActivity;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.data.IpPortInfo;

import java.util.ArrayList;

public class OptionActivity extends BaseActivity implements Handler.Callback{

	private Button okBtn;

	private Button cancleBtn;

	private EditText ipET;

	private Integer port;

	private String ip;

	private String id;

	public Controller ctrl;

	private Intent intent = new Intent();

	private IpPortInfo ipPort=DataSource.getInstance().getIpPortInfo();			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ip_option);

		okBtn = (Button) findViewById(R.id.btnOptionOk);
		cancleBtn = (Button) findViewById(R.id.btnOptionCancle);
		ipET = (EditText) findViewById(R.id.editTextIP);	

		String defaultport=getResources().getString(R.string.default_port);
		
		// Starts from the default port. The saved IP and port replace it, with the saved ID, when
		// both are present and non-empty. A saved port that is not numeric throws here.
		port = Integer.parseInt(defaultport);
		if (ipPort.getIp() != null && ipPort.getPort() != null) {
			if(!"".equals(ipPort.getIp()) && !"".equals(ipPort.getPort())) {
				ip = ipPort.getIp();
				id = ipPort.getId();
				ipET.setText(id);
				port = Integer.parseInt(ipPort.getPort());
			}
		}

		if (id != null && ip != null && port != null) {
			ipET.setText(ipPort.getId());								
		}

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {						
				ipPort.setId(ipET.getText().toString());
				// Only the ID comes from the field, while ip and port are what onCreate loaded.
				// With nothing saved, ip stays null and the default port is written.
				ipPort.setIp(ip);
				ipPort.setPort(String.valueOf(port));						
				DataSource.getInstance().setIpPortInfo(ipPort);	
				DataSource.getInstance().saveAll();					
				startActivity(intent);
			}

		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}

		});

		ctrl = Controller.getInstance();
		intent.setClass(OptionActivity.this, OptionSwitchActivity.class);
	}

	/**
	 * 窗口获得焦点后初始化下拉式筛选框（此时才能取得父布局宽度）
	 **/
	 public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// The body runs at most once because flag is set in the first pass, so the popup is
			// built on the first focus callback and later callbacks do nothing.
			while (!flag) {
				initWidget();
				flag = true;
			}
		}
		private Handler handler;
	    private boolean flag = false;
	    private PopupWindow selectPopupWindow = null;
	    private ImageView image;
	    private LinearLayout parent;
	    private int pwidth;
		private void initWidget() {
			handler = new Handler(this);
			parent = (LinearLayout) findViewById(R.id.parent);
			image = (ImageView) findViewById(R.id.btn_select);
			pwidth = parent.getWidth();
			image.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// flag is already true once this listener can fire, so each click opens the
					// list.
					if (flag) {
						popupWindowShowing();
					}

				}
			});
			initPopupWindow();
		}
		 private OptionsAdapter optionsAdapter = null;
	     private ArrayList<String> datas = new ArrayList<String>();
	     private ListView listView = null;
	     private void initDatas() {
            try {
				// IDs are stored as one ";"-separated string, and split drops trailing empty
				// pieces, so "a;b;" gives two IDs. A null string throws here and is caught,
				// leaving the list empty.
				String[] ids = DataSource.getInstance().getPhoneIds().split(";");
            for (int i = 0; i < ids.length; i++) {
            	datas.add(ids[i]);
            }
			} catch (Throwable e) {
				e.printStackTrace();
			}
	    }
       	/***
		 * 初始化下拉列表弹出窗口
		 */
		private void initPopupWindow() {
			initDatas();
			View loginwindow = getLayoutInflater().inflate(R.layout.options, null);
			listView = (ListView) loginwindow.findViewById(R.id.list);
			optionsAdapter = new OptionsAdapter(this, handler, datas);
			listView.setAdapter(optionsAdapter);
			// A focusable popup as wide as the parent row; setting a background drawable lets
			// touches outside dismiss it.
			selectPopupWindow = new PopupWindow(loginwindow, pwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		public void popupWindowShowing() {
			// Shown under the parent row, shifted up 3 pixels.
			selectPopupWindow.showAsDropDown(parent, 0, -3);
		}

		public void dismiss() {
			selectPopupWindow.dismiss();
		}

		@Override
		public boolean handleMessage(Message message) {
			Bundle data = message.getData();

			switch (message.what) {
			case 1:
				int selIndex = data.getInt("selIndex");
				ipET.setText(datas.get(selIndex));
				dismiss();
				break;

			case 2:
				int delIndex = data.getInt("delIndex");
				datas.remove(delIndex);
				// The remaining IDs are joined with a ";" after each one, e.g. ["a","b"] becomes
				// "a;b;", and an emptied list stores "".
				String phoneIds = "";
				    for (int i = 0; i < datas.size(); i++) {
				      phoneIds = phoneIds + datas.get(i)+";";
				     }
				    DataSource.getInstance().setPhoneIds(phoneIds);
				optionsAdapter.notifyDataSetChanged();

				break;			
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// by default.
			return false;

		}	
	
}

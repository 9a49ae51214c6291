/*
 * Builds a fixed 3-by-2 grid of six scene buttons inside an SGridLayout sized to the given width
 * and height. Button labels come from the scene-mode info held by DataSource, and a click sends
 * that button's scene number to the home through Controller. Scene numbers run 1 to 6 in row
 * order, so the button at row r, column c uses number r*2+c+1 for both its label and its command.
 */
package com.su.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.smarthouse.R;
import com.su.cmd.SceneModeInfo;
import com.su.control.Controller;
import com.su.data.DataSource;
import com.su.util.SGridLayout;

/**
 * 情景模式选择
 * 
 * 
 */
public class SceneModeView extends LinearLayout {

	/**
	 * Indexed [row][column] to match the grid positions passed to addView below.
	 */
	private Button[][] sceneImg = new Button[3][2];

	// 移动的起始X位置
	private float startX;

	private RelativeLayout sceneLayout;

	private Context context;
	private SceneModeInfo sceneModeInfo;

	private Controller ctrl;

	public SceneModeView(Context context, int relWidth, int relHeight) {

		super(context);

		this.context = context;

		// 获取配置信息
		sceneModeInfo = DataSource.getInstance().getHouseInfo().getSceneMode();

		// 从配置信息初始化
		this.sceneImg[0][0] = new Button(context);
		sceneImg[0][0].setBackgroundResource(R.drawable.mode_back_selector);
		// sceneModeInfo.get takes the same 1-based scene number that the button's listener sends.
		sceneImg[0][0].setText(sceneModeInfo.get(1));
		sceneImg[0][0].setTextColor(Color.WHITE);

		this.sceneImg[0][1] = new Button(context);
		sceneImg[0][1].setBackgroundResource(R.drawable.mode_leave_selector);
		sceneImg[0][1].setText(sceneModeInfo.get(2));
		sceneImg[0][1].setTextColor(Color.WHITE);

		this.sceneImg[1][0] = new Button(context);
		sceneImg[1][0].setBackgroundResource(R.drawable.mode_allon_selector);
		sceneImg[1][0].setText(sceneModeInfo.get(3));
		sceneImg[1][0].setTextColor(Color.WHITE);

		this.sceneImg[1][1] = new Button(context);
		sceneImg[1][1].setBackgroundResource(R.drawable.mode_alloff_selector);
		sceneImg[1][1].setText(sceneModeInfo.get(4));
		sceneImg[1][1].setTextColor(Color.WHITE);

		this.sceneImg[2][0] = new Button(context);
		sceneImg[2][0].setBackgroundResource(R.drawable.mode_customize_selector);
		sceneImg[2][0].setText(sceneModeInfo.get(5));
		sceneImg[2][0].setTextColor(Color.WHITE);

		this.sceneImg[2][1] = new Button(context);
		// Both bottom-row buttons share the customize background and differ only by label and
		// scene number.
		sceneImg[2][1].setBackgroundResource(R.drawable.mode_customize_selector);
		sceneImg[2][1].setText(sceneModeInfo.get(6));
		sceneImg[2][1].setTextColor(Color.WHITE);

		// For example the button at [1][1] has number 1*2+1+1 = 4: it shows label 4, uses the
		// all-off background, and sends 4.
		sceneImg[0][0].setOnClickListener(new SelectSceneListener(1));
		sceneImg[0][1].setOnClickListener(new SelectSceneListener(2));
		sceneImg[1][0].setOnClickListener(new SelectSceneListener(3));
		sceneImg[1][1].setOnClickListener(new SelectSceneListener(4));
		sceneImg[2][0].setOnClickListener(new SelectSceneListener(5));
		sceneImg[2][1].setOnClickListener(new SelectSceneListener(6));

		// Three rows and two columns, matching the array dimensions.
		SGridLayout gridLayout = new SGridLayout(context, relWidth, relHeight,
				3, 2);

		gridLayout.addView(this.sceneImg[0][0], 0, 0);
		gridLayout.addView(this.sceneImg[0][1], 0, 1);
		gridLayout.addView(this.sceneImg[1][0], 1, 0);
		gridLayout.addView(this.sceneImg[1][1], 1, 1);
		gridLayout.addView(this.sceneImg[2][0], 2, 0);
		gridLayout.addView(this.sceneImg[2][1], 2, 1);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(relWidth, relHeight);

		this.addView(gridLayout, rp);
		// 设置背景
		this.setBackgroundResource(R.drawable.device_center);

		if (ctrl == null) {
			// Controller is fetched once here, and sendSceneToHome relies on it being set before
			// any click.
			ctrl = Controller.getInstance();
		}
	}

	/**
	 * 发送相应模式命令
	 * 
	 * @param sceneId
	 */
	private void sendSceneToHome(int sceneId) {
		ctrl.sendCmdToHome(sceneId);
	}

	/**
	 * 切换情景事件监听器
	 * 
	 */
	class SelectSceneListener implements OnClickListener {

		private int sceneId;

		/**
		 * Each button gets its own listener holding its fixed scene number.
		 */
		SelectSceneListener(int sceneId) {
			this.sceneId = sceneId;
		}

		public void onClick(View arg0) {
			sendSceneToHome(sceneId);
		}
	}

}

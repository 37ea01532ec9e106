/*
 * Main tab screen built on BaseClickedTabActivityGroup. onCreate sets the layout, which also shows
 * tab 0, and starts MessageService. Key presses go to the embedded tab's activity, but the back
 * key is taken over here: away from tab 0 it returns to tab 0, and on tab 0 it exits only when
 * pressed twice within two seconds.
 */
package com.tordanor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garleto.near.app.activity.my.BuyListActivity;
import com.garleto.near.app.activity.my.ShowDropDown;
import com.mlj.framework.activity.BaseClickedTabActivityGroup;
import com.tordanor.service.MessageService;
import com.elnelia.app11181.R;

/**
 * 主界面：首页、订单、我的 三个标签，并启动消息服务
 */
public class MainGroup extends BaseClickedTabActivityGroup {
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * on tab 0 always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingroup_layout);
		startService(new Intent(this, MessageService.class));
	}

	@Override
	protected int getTabContainerResID() {
		return R.id.conn_container;
	}

	@Override
	protected int getTabBarResID() {
		return R.id.conn_tabbar;
	}

	@Override
	protected Intent[] getTabIntentList() {
		// Order matters: index 0 is the start tab and the back target, and index 2 is where
		// onActivityResult switches.
		return new Intent[] {
				new Intent(this, ParentMainActivity.class),
				new Intent(this, BuyListActivity.class),
				new Intent(this, ShowDropDown.class),
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Forwarded to the current embedded activity, so each tab decides what its keys do.
		return getCurrentActivity().onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back-key presses are handled here; back releases and all other keys follow the
		// normal dispatch.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK
				|| event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		if (getCurrentTabIndex() != 0) {
			onTabChanged(0);
		} else if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 首页打开的列表页（109）或购买页（110）完成后转到第三个标签
		if ((requestCode == 109 || requestCode == 110) && resultCode == RESULT_OK) {
			onTabChanged(2);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}

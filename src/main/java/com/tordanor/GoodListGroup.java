/*
 * On creation this tab-group activity sends user-info requests and one request for an item
 * configuration. When the configuration arrives, it opens BigGoodsListActivity with extras taken
 * from it and finishes itself. While the group is showing, back on any tab other than the first
 * returns to tab 0. On the first tab, two back presses within 2 seconds exit the process. User
 * info is saved both to the local FinalDb database and to the shared UserEntity.
 */
package com.tordanor;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cc.md.near.m.bean.UserBean;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.activity.goods.BigGoodsListActivity;
import com.garleto.near.app.activity.my.BuyListActivity;
import com.garleto.near.app.activity.my.ShowDropDown;
import com.garleto.near.app.entity.UserEntity;
import com.garleto.near.app.model.UserInfoModel;
import com.garleto.near.utils.StringUtils;
import com.mlj.framework.activity.BaseClickedTabActivityGroup;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.http.Callback;
import com.mlj.framework.net.http.Entity;
import com.elnelia.app11181.R;

import java.net.URLDecoder;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

import zline.lane.LaneBase;
import zline.lane.LaneHttp;
import zline.lane.LaneInst;

public class GoodListGroup extends BaseClickedTabActivityGroup {
	private int mid;
	private int mGoodType;
	private long mGoodId;
	private String mGoodItem;
	private LaneBase laneBase;
	
	private String openurl;private String opentxt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingroup_layout);
		getMyInfo();
		load();
	}
	/**
	 * getMyInfo has already set laneBase during onCreate, so this null check only matters if load
	 * runs on its own.
	 */
	private void load(){
		if(laneBase==null){
			laneBase=new LaneInst(GoodListGroup.this);
		}
		laneBase.httpGet(PingRequest.con("more&type=item","more"),true, new LaneHttp.HttpCallback() {
			
			@Override
			public void callback(String response, boolean progress) {
				if(response!=null&&!response.equals("")){
					// Square brackets are stripped both before and after URL-decoding, so an
					// encoded or plain array around one object becomes a bare object string. This
					// removes every bracket, including any inside values.
					String s=URLDecoder.decode(response.replace("[", "").replace("]", "")).replace("[", "").replace("]", "").trim();
					System.out.println("response:"+s);
					try {
						JSONObject jo=new JSONObject(s);
						if(jo!=null){
							String details = jo.getString("details");
							
							// details is decoded again and split on commas. "shoes,Open" gives
							// item "shoes" and opentxt "Open". "shoes" alone gives an empty
							// opentxt. Any parts after the second are dropped.
							String[] detailStrs = URLDecoder.decode(details).split("\\,");
							if(detailStrs.length>1){
								mGoodItem = detailStrs[0];
								opentxt=detailStrs[1];	
							}else{
								mGoodItem = detailStrs[0];
								opentxt="";
							}
							
							Intent intent = new Intent(GoodListGroup.this,BigGoodsListActivity.class);

							intent.putExtra("goods_type", 0);
							intent.putExtra("goods_item", mGoodItem);
							// goods_id and openurl come from static fields on StringUtils, not
							// from this response.
							intent.putExtra("goods_id", StringUtils.mid);
							intent.putExtra("openurl", StringUtils.openurl);
							intent.putExtra("opentxt", opentxt);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
						// Any JSON error or missing "details" key shows the same failure toast as
						// an empty response.
						ShowToast("请求失败！");
					}			
				}else{
					ShowToast("请求失败！");
				}
			}
		});
	}

	public void ShowToast(String msg) {
		Toast.makeText(GoodListGroup.this, msg, Toast.LENGTH_SHORT).show();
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
		return new Intent[] {
				new Intent(this, BigGoodsListActivity.class),
				new Intent(this, BuyListActivity.class),
				new Intent(this, ShowDropDown.class),

		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Most key downs go to the current tab's activity. Back-key downs are handled first in
		// dispatchKeyEvent.
		return getCurrentActivity().onKeyDown(keyCode, event);
	}

	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// A back-key down is always consumed here, because flag stays true, so it never reaches
		// the tab activities.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getCurrentTabIndex() != 0) {
				onTabChanged(0);
			} else {
				// exitTime starts at 0, so the first press always shows the toast. Example: a
				// press at time t records t; a second press at t+1500 ms exits; a press at t+2500
				// ms shows the toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// Finishing the activity is followed by ending the whole process.
					System.exit(0);
				}
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		switch (requestCode) {

		// Request 109 with RESULT_OK switches to tab index 2, which is ShowDropDown. Any other
		// result for 109 falls through to the default branch.
		case 109:
			if (resultCode == RESULT_OK) {
				onTabChanged(2);
				break;
			}
			// otherwise handled by the default branch
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}

	}
	
	
	private void getMyInfo(){
		// Replaces laneBase unconditionally. onCreate calls this method before load, which then
		// reuses the same instance.
		laneBase=new LaneInst(GoodListGroup.this);
		WifiManager wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = wifi.getConnectionInfo(); 
		// The current Wi-Fi connection's MAC address is sent in the query.
		laneBase.httpGet(PingRequest.con("info&mac="+info.getMacAddress(),"info"),false,new LaneHttp.HttpCallback() {
			
			@Override
			public void callback(String response, boolean progress) {
				
				// Parse and save errors are dropped silently, and a null bean saves nothing.
				try {
					UserBean userBean=laneBase.httpFormat(response, UserBean.class);
					if(userBean!=null){
						FinalDb db = FinalDb.create(GoodListGroup.this);
						db.save(userBean);
						
					}
				} catch (Exception e) {
				}
				
				
			}
		});
		final UserInfoModel mModel = new UserInfoModel(this);
		mModel.getMyInfo(new Callback<UserEntity>() {
			@Override
			public void onError(Entity<UserEntity> entity) {
				
			}
			@Override
			public void onFinish(Entity<UserEntity> entity) {
				try {
					IParser<UserEntity> parser = entity.getParser();
					// Data is copied into the shared UserEntity.get() instance and saved only when
					// the parser reports success and the data is non-null. Errors and exceptions
					// leave the stored entity unchanged.
					if(parser.getIsOk()){
						UserEntity userentity = entity.getParsedData();
						if(userentity != null){
							UserEntity.get().clone(userentity);
							UserEntity.get().save();
							
						}
					}
				} catch (Exception e) {
					
				}
				
			}
		});  
	}
	
	
}

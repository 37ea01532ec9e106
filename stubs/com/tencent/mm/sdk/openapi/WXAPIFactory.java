// Stand-in for the WeChat SDK's WXAPIFactory: a billing stand-in that answers every request unpaid
// (errCode -2, cancelled by the user) to the app's *.wxapi.WXPayEntryActivity, as WeChat does after paying.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** The app id last given to registerApp. */
	public static String registeredAppId;

	/** Runs in field initialisers too, before the activity has a context: it only keeps what it is given. */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(final BaseReq req) {
				// WeChat answers to the app's activity named *.wxapi.WXPayEntryActivity
				String entry = null;
				ActivityInfo[] activities;
				try {
					activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES).activities;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				for (int i = 0; activities != null && i < activities.length; i++) {
					if (activities[i].name.endsWith(".wxapi.WXPayEntryActivity")) {
						entry = activities[i].name;
					}
				}
				if (entry == null) {
					return false;
				}
				final Intent result = new Intent().setClassName(context, entry)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("_wxapi_command_type", req.getType())
						.putExtra("_wxapi_baseresp_errcode", -2)
						.putExtra("_wxapi_baseresp_errstr", "用户取消");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(result);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey("_wxapi_command_type")) {
					return false;
				}
				BaseResp resp = new BaseResp(extras.getInt("_wxapi_command_type"));
				resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
				resp.errStr = extras.getString("_wxapi_baseresp_errstr");
				handler.onResp(resp);
				return true;
			}
		};
	}
}

package com.garleto.near.app.model;

import android.os.Handler;
import android.os.Looper;

import com.garleto.near.app.entity.UserEntity;
import com.garleto.near.utils.StringUtils;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;

public class UserInfoModel extends ApiModel {
	public UserInfoModel(ITaskContext taskContext) {
		super(taskContext);
	}

	/**
	 * The user of this pc (act=user_info). On a first start the screens ask info&mac for the pc at the same moment:
	 * until its answer has come, the request waits for it, a second at a time (a minute at most).
	 */
	public void getMyInfo(Callback<UserEntity> callback) {
		getMyInfo(callback, 60);
	}

	private void getMyInfo(final Callback<UserEntity> callback, final int tries) {
		if (tries > 0 && StringUtils.getParamPc2().length() == 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					getMyInfo(callback, tries - 1);
				}
			}, 1000);
			return;
		}
		request("user_info", UserEntity.class, callback);
	}
}

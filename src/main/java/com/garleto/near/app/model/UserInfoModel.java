package com.garleto.near.app.model;

import com.garleto.near.app.entity.UserEntity;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;

public class UserInfoModel extends ApiModel {
	public UserInfoModel(ITaskContext taskContext) {
		super(taskContext);
	}

	/** The user of this pc (act=user_info). */
	public void getMyInfo(Callback<UserEntity> callback) {
		request("user_info", UserEntity.class, callback);
	}
}

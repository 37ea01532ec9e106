package com.garleto.near.app.model;

import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;

public class GoodsModel extends ApiModel {
	public GoodsModel(ITaskContext taskContext) {
		super(taskContext);
	}

	/** Orders num of goods id for the buyer (act=goods_buy); data is the new order id. */
	public void buyGoods(long id, int num, String user, String phone, String addr, String item,
			String openurl, Callback<String> callback) {
		request("goods_buy", String.class, callback, "id", id, "num", num, "user", user, "phone", phone,
				"addr", addr, "item", item, "openurl", openurl);
	}
}

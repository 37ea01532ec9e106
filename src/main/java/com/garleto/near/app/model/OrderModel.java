package com.garleto.near.app.model;

import com.garleto.near.app.entity.OrderEntity;
import com.google.gson.reflect.TypeToken;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;

import java.util.ArrayList;

public class OrderModel extends ApiModel {
	public OrderModel(ITaskContext taskContext) {
		super(taskContext);
	}

	/** The user's orders (act=order_list). */
	public void getOrderList(int type, Callback<ArrayList<OrderEntity>> callback) {
		request("order_list", new TypeToken<ArrayList<OrderEntity>>() {
		}.getType(), callback, "type", type);
	}

	/** Posts a message to an order's chat (act=order_message); type 0 text, 1 image, 2 voice, 3 map, 4 paid. */
	public void postMessage(long orderId, String content, int type, Callback<String> callback) {
		request("order_message", String.class, callback, "order", orderId, "type", type, "content", content);
	}
}

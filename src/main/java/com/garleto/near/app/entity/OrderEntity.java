package com.garleto.near.app.entity;

/** One of the user's orders (act=order_list); userid is the buyer. */
public class OrderEntity {
	public long id;
	public String goods_name;
	public float price;
	public int num;
	public String status;
	public String userid;
}

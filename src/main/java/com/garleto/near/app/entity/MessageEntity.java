package com.garleto.near.app.entity;

/** One message of an order's chat (act=order_messages); type 0 text, 1 image, 2 voice, 3 map, 4 paid. */
public class MessageEntity {
	public long id;
	public String userid;
	public String name;
	public int type;
	public String content;
	public String time;
}

package com.garleto.near.app.entity;

/** A comment row: image holds comma-separated picture URLs ("" or "0" = none). */
public class PinLunEntity {
	public String name;
	public String time;
	public String comment;
	public String image;
}

package com.garleto.near.app.entity;

/** A forum row of get=forum_list; type 2 = voice (comment is the audio URL), time "Null" when unknown. */
public class ForumEntity {
	public long id;
	public int type;
	public String pc;
	public String name;
	public String time;
	public String comment;
	public String image;
}

package com.garleto.near.app.entity;

/** One publish type of a category (get=publish_type). */
public class PublishTypeEntity {
	public String name;
}

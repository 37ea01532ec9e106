package com.garleto.near.app.model;

import com.mlj.framework.net.ITaskContext;

/** Model of a category's publish types (the screens declare it; they read the types through Utils.getList). */
public class PublishTypeModel extends ApiModel {
	public PublishTypeModel(ITaskContext taskContext) {
		super(taskContext);
	}
}

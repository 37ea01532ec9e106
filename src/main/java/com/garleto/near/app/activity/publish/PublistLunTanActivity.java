/*
 * Reuses the publish screen for forum posts. After the parent's onCreate binds the views, it hides
 * the type, title and price fields, so only the content is required and sent with kind forum.
 * onLoad only sets the title, so publish_type is never requested.
 */
package com.garleto.near.app.activity.publish;

import android.os.Bundle;
import android.view.View;

/**
 * 发帖：extras name 分类名、id 分类号；只填内容，publish 的 kind 为 forum
 */
public class PublistLunTanActivity extends PublishActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spType.setVisibility(View.GONE);
		etTitle.setVisibility(View.GONE);
		etPrice.setVisibility(View.GONE);
	}

	@Override
	protected String getKind() {
		return "forum";
	}

	@Override
	public void onLoad() {
		titleBar.setTitle("发帖到" + name);
	}
}

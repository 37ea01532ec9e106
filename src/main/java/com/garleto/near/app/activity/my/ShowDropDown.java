/*
 * Shows the "my" tab layout, whose order and feedback entries open BuyListActivity and
 * FeedbackActivity; the two TextViews and their taps are bound through @ViewInject.
 */
package com.garleto.near.app.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.md.near.m.base.SectActivity;

import com.tordanor.FeedbackActivity;
import com.elnelia.app11181.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * “我的”标签：我的订单、意见反馈
 */
public class ShowDropDown extends SectActivity {
	/**
	 * The click attribute names the handler by string, so orderClick and feedbackClick must keep
	 * these exact names; the compiler does not check them.
	 */
	@ViewInject(id = R.id.showdrop_tv_order, click = "orderClick") TextView tv_order;
	@ViewInject(id = R.id.showdrop_tv_feedback, click = "feedbackClick") TextView tv_feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showdropdown);
	}

	@Override
	public void onListener() {
	}

	@Override
	public void onLoad() {
	}

	public void orderClick(View v) {
		startActivity(BuyListActivity.class);
	}

	public void feedbackClick(View v) {
		startActivity(FeedbackActivity.class);
	}
}

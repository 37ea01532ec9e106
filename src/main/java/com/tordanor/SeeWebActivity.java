/*
 * Reuses WebActivity's screen to show a task page and lets the user submit the task once it has
 * been viewed. onLoad replaces the parent's title and URL handling. It loads the trimmed page
 * address and reveals the submit button. A submit sends the task's id and key; code 1 finishes the
 * screen with the result, and anything else shows a toast.
 */
package com.tordanor;

import android.content.Intent;
import android.view.View;

import cc.md.near.m.bean.PostBean;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.model.MiaoZhuanEntity;
import com.elnelia.app11181.R;

import zline.lane.LaneHttp;

/**
 * 浏览网页任务：extra "url" 为任务 MiaoZhuanEntity，显示任务网页（apkaddress），
 * 看完后提交任务（miaozhuan_submit，key 为任务的 key），成功返回 RESULT_OK 与 isgetmoney=true
 */
public class SeeWebActivity extends WebActivity {
	private MiaoZhuanEntity miaozEntity;

	@Override
	public void onLoad() {
		miaozEntity = (MiaoZhuanEntity) getIntent().getSerializableExtra("url");
		// Finishing before any view is touched means the later code can rely on miaozEntity not
		// being null.
		if (miaozEntity == null) {
			finish();
			return;
		}
		titleBar.setTitle("浏览网页");
		webView.setDataSource(miaozEntity.getApkaddress().trim());
		View btnSubmit = findViewById(R.id.web_btn_submit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String cmd = "miaozhuan_submit&id=" + miaozEntity.getId() + "&key="
				+ miaozEntity.getKey();
		httpGet(PingRequest.con2(cmd, cmd), true, new LaneHttp.HttpCallback() {
			@Override
			public void callback(String response, boolean progress) {
				PostBean post = httpFormat(response, PostBean.class);
				if (post == null) {
					showText("领红包失败，请重试！");
				} else if (post.getCode() == 1) {
					setResult(RESULT_OK, new Intent().putExtra("isgetmoney", true));
					finish();
				} else {
					showText(post.getMsg());
				}
			}
		});
	}
}

package com.tordanor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.ParserBean;
import cc.md.near.m.util.PingRequest;

import com.elnelia.app11181.R;

import net.tsz.afinal.annotation.view.ViewInject;

import zline.base.DialogCallback;
import zline.lane.LaneHttp;

/**
 * Lets the user submit feedback from one text field and a button. Blank input is rejected;
 * anything else is URL-encoded and sent through httpGet. A success reply shows a dialog that
 * closes the screen when dismissed.
 */
public class FeedbackActivity extends SectActivity {
	@ViewInject(id=R.id.feedback_et_feedback) EditText et_feedback;
	/**
	 * The click attribute names btnClick, so that method must keep its name and its single View
	 * parameter.
	 */
	@ViewInject(id=R.id.feedback_btn_ok,click="btnClick") Button btn_ok;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
	}
	
	@Override
	protected void initialHeader(Button btn_left,Button btn_title,Button btn_right) {
	    super.initialHeader(btn_left,btn_title, btn_right);
	    btn_title.setText("意见反馈");
	}
	
	@Override
	public void onLoad() {
		
	}
	
	@Override
	public void onListener() {
		
	}
	
	public void btnClick(View v){
		String content = et_feedback.getText().toString().trim();
		if(isBlank(content)){
			et_feedback.setError("反馈内容不能为空");
		}else{
			// Encoding stops characters such as & or = in the feedback from breaking the query.
			// For example, "a&b" is sent as "a%26b".
			content = android.net.Uri.encode(content);
			String urlString = PingRequest.con("feedback&content="+content, "feedback&content="+content);
			httpGet(urlString, true, new LaneHttp.HttpCallback() {
				@Override
				public void callback(String response, boolean progress) {
					// Two replies count as success: an empty body, or a parsed code of 1. Any
					// other code shows the failure dialog. A null response, or a body that parses
					// to null, shows nothing.
					if(response != null){
						if(isBlank(response)){
							showAlertDialog("反馈成功 !", new DialogCallback(){
								@Override
								public void callback() {
									finish();
								}
							});
						}else{
							ParserBean parserBean = httpFormat(response, ParserBean.class);
							if(parserBean != null){
								if(parserBean.getCode() == 1){
									showAlertDialog("反馈成功 !", new DialogCallback(){
										@Override
										public void callback() {
											finish();
										} 
									});
								}else{
									showAlertDialog("反馈失败 !");
								}
							}
						}
					}
				}
			});
		}
	}
}

/*
 * Publishes an item into a category whose name and id come from the intent extras "name" and "id".
 * onCreate binds the views, onLoad asks publish_type for the category's types and fills the
 * spinner, and the OK button runs publish. publish checks the visible required fields, builds a
 * publish command from URL-encoded values and sends it; an answer with code 1 finishes with
 * RESULT_OK, anything else shows a dialog. Subclasses change the kind through getKind and may hide
 * fields, which isEmpty then skips.
 */
package com.garleto.near.app.activity.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.PostBean;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.entity.PublishTypeEntity;
import com.garleto.near.utils.Utils;
import com.garleto.near.widget.TitleBar;
import com.elnelia.app11181.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zline.lane.LaneHttp;

/**
 * 发布商品：extras name 分类名、id 分类号；类型取自 publish_type，填标题、价格、内容后 publish
 */
public class PublishActivity extends SectActivity {
	protected TitleBar titleBar;
	protected Spinner spType;
	protected EditText etTitle, etPrice, etContent;
	protected String name;
	protected int mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		name = getIntent().getStringExtra("name");
		// A missing extra gives 0, which is then sent as id=0 in both commands.
		mid = getIntent().getIntExtra("id", 0);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		spType = (Spinner) findViewById(R.id.publish_sp_type);
		etTitle = (EditText) findViewById(R.id.publish_et_title);
		etPrice = (EditText) findViewById(R.id.publish_et_price);
		etContent = (EditText) findViewById(R.id.publish_et_content);
	}

	/** 发布的种类：goods 商品，forum 帖子 */
	protected String getKind() {
		return "goods";
	}

	@Override
	public void onListener() {
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.publish_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	@Override
	public void onLoad() {
		titleBar.setTitle("发布到" + name);
		final String cmd = "publish_type&id=" + mid;
		httpNoParams(new LaneHttp.ThreadWork() {
			@Override
			public Object run() {
				return Utils.getList("" + PingRequest.con_str(cmd, cmd));
			}
		}, new LaneHttp.ThreadCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object result) {
				List<String> names = new ArrayList<String>();
				// A null result leaves the spinner empty, so getSelectedItem returns null and
				// publish sends an empty ptype.
				if (result != null) {
					for (PublishTypeEntity type : (List<PublishTypeEntity>) result) {
						names.add(type.name);
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(PublishActivity.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spType.setAdapter(adapter);
			}
		}, false);
	}

	/** 不能为空的输入框为空时标出并返回 true */
	protected boolean isEmpty(EditText et, String msg) {
		// Fields that are not VISIBLE (GONE in the forum subclass) are never required; trimming
		// makes a field of only spaces count as blank.
		if (et.getVisibility() == View.VISIBLE && isBlank(et.getText().toString().trim())) {
			et.setError(msg);
			return true;
		}
		return false;
	}

	protected void publish() {
		// The || stops at the first empty field, so one tap marks only that field with an error.
		if (isEmpty(etTitle, "标题不能为空") || isEmpty(etPrice, "价格不能为空")
				|| isEmpty(etContent, "内容不能为空")) {
			return;
		}
		Object ptype = spType.getSelectedItem();
		// Every text value is encoded so it cannot break the command, e.g. a title "a b&c" is sent
		// as "a+b%26c"; mid is an int and goes in as it is.
		String cmd = "publish&kind=" + getKind()
				+ "&item=" + URLEncoder.encode(name == null ? "" : name)
				+ "&id=" + mid
				+ "&ptype=" + URLEncoder.encode(ptype == null ? "" : ptype.toString())
				+ "&title=" + URLEncoder.encode(etTitle.getText().toString().trim())
				+ "&price=" + URLEncoder.encode(etPrice.getText().toString().trim())
				+ "&content=" + URLEncoder.encode(etContent.getText().toString().trim());
		httpGet(PingRequest.con(cmd, cmd), true, new LaneHttp.HttpCallback() {
			@Override
			public void callback(String response, boolean progress) {
				PostBean post = httpFormat(response, PostBean.class);
				// Only code 1 counts as success; otherwise the server's msg is shown, or "发布失败 !"
				// when the answer did not parse or msg is blank.
				if (post != null && post.getCode() == 1) {
					showText("发布成功 !");
					setResult(RESULT_OK);
					finish();
				} else {
					showAlertDialog(post == null || isBlank(post.getMsg()) ? "发布失败 !" : post.getMsg());
				}
			}
		});
	}
}

/*
 * Shows the child modules of one module in the home screen's grid, reusing ParentMainActivity's
 * setup. onListener keeps the inherited item-click listener and wraps it: entries with layer above
 * 0, or with an open type other than "3", go to that listener unchanged, while type "3" entries
 * open a list screen directly. onLoad titles the screen from the goods_name extra, fetches the
 * layer-1 typeList for the inherited id, and fills the adapter.
 */
package com.tordanor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cc.md.near.m.bean.TypeBean;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.activity.goods.BigGoodsListActivity;
import com.garleto.near.app.activity.goods.ForumListActivity;
import com.garleto.near.app.activity.goods.GoodsListActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import zline.lane.LaneHttp;

/**
 * 有子模块的模块（layer > 0）：extras goods_id、goods_name、layer；子模块排在首页同样的格子里，点击打开方式同首页
 */
public class MainActivity extends ParentMainActivity {

	@Override
	public void onListener() {
		super.onListener();
		// 子模块不在本地缓存里，不能删除
		lv_grid.setOnItemLongClickListener(null);
		// Read after super.onListener(), so the wrapper delegates to whatever listener that call
		// left on the grid.
		final AdapterView.OnItemClickListener homeListener = lv_grid.getOnItemClickListener();
		lv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				TypeBean typeBean = (TypeBean) adapter.getDatas().get(position);
				// For example, a child with layer 0 and opentype "3" is opened here, while layer 2
				// or opentype "7" gets the home behaviour.
				if (typeBean.getLayer() > 0 || !"3".equals(typeBean.getOpentype())) {
					homeListener.onItemClick(parent, view, position, rowId);
					return;
				}
				// 首页经 MainGroup 打开列表页，这里没有 MainGroup，直接打开
				Class<?> cls = GoodsListActivity.class;
				// K5 wins over K6 when the text holds both, because it is tested first; text with
				// neither opens GoodsListActivity.
				if (typeBean.getOpentypetxt().contains("K5")) {
					cls = ForumListActivity.class;
				} else if (typeBean.getOpentypetxt().contains("K6")) {
					cls = BigGoodsListActivity.class;
				}
				Intent intent = new Intent(MainActivity.this, cls);
				// Passes goods_type 0 together with the module's name, id, URL and open-type text.
				intent.putExtra("goods_type", 0);
				intent.putExtra("goods_item", typeBean.getName());
				intent.putExtra("goods_id", typeBean.getI());
				intent.putExtra("openurl", typeBean.getOpenurl());
				intent.putExtra("opentxt", typeBean.getOpentypetxt());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onLoad() {
		String name = getIntent().getStringExtra("goods_name");
		titleBar.setTitle(name == null ? "" : name);
		httpGet(PingRequest.con("typeList&layer=1&id=" + id, "typeList"),
				true, new LaneHttp.HttpCallback() {
					@Override
					public void callback(String response, boolean progress) {
						if (response != null) {
							// The raw JSON is rewritten before parsing: every "package" becomes
							// "mypack", in keys and values alike, and quoted "True"/"False" become
							// "1"/"0". For example, {"package":"x","show":"True"} becomes
							// {"mypack":"x","show":"1"}.
							response = response.replaceAll("package", "mypack")
									.replaceAll("\"True\"", "\"1\"")
									.replaceAll("\"False\"", "\"0\"");
						}
						List<TypeBean> typeBeans = httpFormatList(response,
								new TypeToken<List<TypeBean>>() {
								});
						for (TypeBean bean : typeBeans) {
							bean.setItemCheck(true);
						}
						writeToAdapter(typeBeans);
						// An empty list still goes through writeToAdapter; a toast then reports
						// that there is no content.
						if (typeBeans.size() == 0) {
							showText("暂无内容");
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 首页的菜单键切换 MainGroup 标签，这里没有 MainGroup
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Consuming the menu key makes it do nothing on this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

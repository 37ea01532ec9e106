/*
 * Shows the user's orders of the type given by the "type" extra, or 0 if it is absent. The list is
 * reloaded from OrderModel in every onResume and replaced by each result. Tapping an order opens
 * MessageListActivity2 with the order's id, goods name, total price and the current user's id.
 */
package com.garleto.near.app.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garleto.near.app.entity.OrderEntity;
import com.garleto.near.app.entity.UserEntity;
import com.garleto.near.app.model.OrderModel;
import com.garleto.near.widget.TitleBar;
import com.mlj.framework.activity.BaseActivity;
import com.mlj.framework.net.http.Callback;
import com.mlj.framework.net.http.Entity;
import com.elnelia.app11181.R;

import java.util.ArrayList;

/**
 * 我的订单：extra type 传给 order_list；点击订单进入该订单的聊天
 */
public class BuyListActivity extends BaseActivity {
	private TitleBar titleBar;
	private ListView lstOrder;
	private ArrayAdapter<OrderEntity> adapter;
	private OrderModel mModel;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buylist);
	}

	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		mType = intent.getIntExtra("type", 0);
	}

	@Override
	protected void onFindView() {
		super.onFindView();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		lstOrder = (ListView) findViewById(R.id.buylist_lv_order);
		lstOrder.setEmptyView(findViewById(R.id.buylist_tv_empty));
		// Uses the stock two-line layout. super.getView fills text1 with toString, which is then
		// overwritten with the goods name. Line two reads, for example, "￥5 × 2    待付款", and only
		// status "1" counts as paid.
		adapter = new ArrayAdapter<OrderEntity>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, new ArrayList<OrderEntity>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				OrderEntity order = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(order.goods_name);
				((TextView) view.findViewById(android.R.id.text2)).setText("￥" + order.price
						+ " × " + order.num + "    " + ("1".equals(order.status) ? "已付款" : "待付款"));
				return view;
			}
		};
		lstOrder.setAdapter(adapter);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// 作为标签页时没有返回
		if (getParent() == null) {
			titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		lstOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderEntity order = adapter.getItem(position);
				// goods_price is price times num, so a price of 5 and a num of 2 give 10.
				Intent intent = new Intent(BuyListActivity.this, MessageListActivity2.class);
				intent.putExtra("order_id", order.id);
				intent.putExtra("goods_name", order.goods_name);
				intent.putExtra("goods_price", order.price * order.num); // 应付总额
				intent.putExtra("userid", UserEntity.get().id); // 本人: 聊天里自己的留言靠右
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOrders();
	}

	private void loadOrders() {
		// One model is created on the first load and reused on later resumes.
		if (mModel == null) {
			mModel = new OrderModel(this);
		}
		mModel.getOrderList(mType, new Callback<ArrayList<OrderEntity>>() {
			@Override
			public void onFinish(Entity<ArrayList<OrderEntity>> entity) {
				// Clearing first means a failed result or null data leaves an empty list, which
				// brings up the empty view. clear and addAll each refresh the list.
				adapter.clear();
				ArrayList<OrderEntity> orders = entity.getParsedData();
				if (entity.getParser().getIsOk() && orders != null) {
					adapter.addAll(orders);
				}
			}

			@Override
			public void onError(Entity<ArrayList<OrderEntity>> entity) {
				// Errors with status -2 stay silent. Any other status shows a toast, and the rows
				// already shown are kept.
				if (entity.getEntityStatus() != -2) {
					showToastMessage("订单加载失败");
				}
			}
		});
	}
}

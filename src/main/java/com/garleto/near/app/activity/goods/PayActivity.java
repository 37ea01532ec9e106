/*
 * Shows a goods order's name, quantity, unit price and total, all taken from launch extras. The
 * buy button re-sends the same extras to the payment-choice page under request 110. An OK result
 * from that page is passed back and this page closes.
 */
package com.garleto.near.app.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garleto.near.widget.TitleBar;
import com.mlj.framework.activity.BaseActivity;
import com.mlj.framework.widget.base.MButton;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

public class PayActivity extends BaseActivity {
	private TitleBar titleBar;
	private MTextView tvName, tvPrice, tvTotal, tvNum;
	private MButton btnbuy2;

	private String mGoodsName;
	private float mGoodsPrice;
	private int mNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_pay);
	}
	
	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		mNum = intent.getIntExtra("goods_num", 0);
		mGoodsName = intent.getStringExtra("goods_name");
		// A missing price extra reads as 0.
		mGoodsPrice = intent.getFloatExtra("goods_price", 0);
		
		// A missing or non-positive quantity ends the page, though onFindView still runs after
		// this.
		if(mNum <= 0)
			finish();
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		tvName = (MTextView) findViewById(R.id.tvname);
		tvPrice = (MTextView) findViewById(R.id.tvprice);
		tvTotal = (MTextView) findViewById(R.id.tvtotal);
		tvNum = (MTextView) findViewById(R.id.tvnum);
		tvName.setText(mGoodsName);
		tvNum.setText(String.valueOf(mNum));
		tvPrice.setText(String.valueOf(mGoodsPrice));
		// The total is computed in float: price 2.5 times quantity 3 shows "7.5".
		tvTotal.setText(String.valueOf(mGoodsPrice * mNum));
		btnbuy2 = (MButton) findViewById(R.id.btnbuy2);
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnbuy2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the launch intent with all its extras and only changes the target class,
				// so the payment page gets the same goods data.
				startActivityForResult(new Intent(getIntent()).setClass(PayActivity.this, PaySelectActivity.class), 110);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Paid: handed back to the list that opened this page for 110.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	public void showMsg(String m) {
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();
	}
}

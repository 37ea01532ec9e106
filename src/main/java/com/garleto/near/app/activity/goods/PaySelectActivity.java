/*
 * Lets the user pick a payment method for a goods purchase and then carries the payment out.
 * Purchase details arrive as intent extras and are shown in onFindView. The buy button sends them
 * through GoodsModel.buyGoods, and selectedtype routes the order id the server returns to one of
 * three branches: an OrderModel message (row 1), an Alipay PayTask on a worker thread whose result
 * comes back to mHandler (row 0), or a WeChat unified-order request in GetPrepayIdTask that then
 * builds and sends a signed PayReq (row 2). progressDialog, req and resultunifiedorder carry state
 * between these steps.
 */
package com.garleto.near.app.activity.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.md.near.m.adapter.PayTypeAdapter;
import cc.md.near.m.apliay.PartnerConfig;
import cc.md.near.m.apliay.SignUtils;
import cc.md.near.m.bean.PayResult;

import com.alipay.sdk.app.PayTask;
import com.garleto.near.app.entity.GoodsEntity;
import com.garleto.near.app.model.GoodsModel;
import com.garleto.near.app.model.OrderModel;
import com.garleto.near.utils.StringUtils;
import com.garleto.near.widget.TitleBar;
import com.tordanor.WebActivity;
import com.mlj.framework.activity.BaseActivity;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.http.Callback;
import com.mlj.framework.net.http.Entity;
import com.mlj.framework.widget.base.MButton;
import com.mlj.framework.widget.base.MTextView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnelia.app11181.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.simcpux.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySelectActivity extends BaseActivity {

	/**
	 * Position of the tapped payment row. It starts at 0, so the row-0 Alipay branch in postBuy
	 * runs unless the user taps another row.
	 */
	int selectedtype = 0;
	MTextView goodname;
	MTextView goodprice;
	MTextView goodnum;
	MTextView goodallprice;
	ListView selectList;
	TitleBar titlebar;
	private MButton btn_Buysel;
	PayReq req;
	/**
	 * Created during construction with the activity as context, then registered with the app id in
	 * onCreate and again before each send.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private GoodsModel mModel;

	/**
	 * Parsed unified-order response. It is written in GetPrepayIdTask.doInBackground only when it
	 * contains a prepay_id, and genPayReq reads it.
	 */
	Map<String, String> resultunifiedorder;
	/**
	 * closeProgress dismisses this dialog and resets it to null, so a second call does nothing.
	 */
	private ProgressDialog mProgress = null;

	int mNum;
	String mGoodsName;
	float mGoodsPrice;
	GoodsEntity mDataItem;

	String user;
	String phone;
	String addr;
	String item;
	String openurl;
	String opentxt;
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_select);
		// A single PayReq is reused, and genPayReq overwrites every field it sends before each
		// request.
		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		// The count defaults to 0 when the extra is absent, and the check at the end of this
		// method finishes the activity for any count of 0 or less.
		mNum = intent.getIntExtra("goods_num", 0);
		mGoodsName = intent.getStringExtra("goods_name");
		mGoodsPrice = intent.getFloatExtra("goods_price", 0);
		mDataItem = (GoodsEntity) intent.getSerializableExtra("mDataItem");
		user = intent.getStringExtra("user");
		phone = intent.getStringExtra("phone");
		addr = intent.getStringExtra("addr");
		item = intent.getStringExtra("item");
		openurl = intent.getStringExtra("openurl");
		opentxt = intent.getStringExtra("opentxt");
		userid = intent.getStringExtra("userid");

		if (mNum <= 0) {
			finish();
		}
	}

	@Override
	protected void onFindView() {
		super.onFindView();

		goodname = (MTextView) findViewById(R.id.goodname);
		goodprice = (MTextView) findViewById(R.id.goodprice);
		goodnum = (MTextView) findViewById(R.id.goodnum);
		goodallprice = (MTextView) findViewById(R.id.goodallprice);
		selectList = (ListView) findViewById(R.id.selectList);
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setLeftIconOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_Buysel = (MButton) findViewById(R.id.btn_Buysel);
		// Reads the fields filled by onQueryArguments, so it relies on that method having run
		// first.
		goodname.setText(mGoodsName);
		goodprice.setText(mGoodsPrice + "元");
		goodnum.setText(mNum + "");
		// The total is the float unit price times the count; for example, 12.5 and 3 give "37.5元".
		goodallprice.setText(mGoodsPrice * mNum + "元");
		final PayTypeAdapter payAdapter = new PayTypeAdapter(this,
				StringUtils.getPayType(), true);
		selectList.setAdapter(payAdapter);
		selectList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row is a map with a Boolean "selected" entry. After calling
						// setcheck(false) on the adapter, a tap on a row not already flagged
						// records its position and flags it.
						Map<String, Object> payType = (Map<String, Object>) payAdapter
								.getItem(position);
						payAdapter.setcheck(false);
						if (!(Boolean) payType.get("selected")) {
							selectedtype = position;
							payType.put("selected", true);
						}
					}
				});
		btn_Buysel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postBuy();
			}
		});
	}

	Dialog progressDialog;

	/**
	 * Each call builds a new dialog and replaces the reference, so dimissPro closes only the most
	 * recent one.
	 */
	public void ShowPro(String msg) {
		progressDialog = new Dialog(this, R.style.dialog_remove_edge);
		View view = LayoutInflater.from(this).inflate(R.layout.progress_bar,
				null);
		TextView progress_bar_dlg_content = (TextView) view
				.findViewById(R.id.progress_bar_dlg_content);
		progress_bar_dlg_content.setText(msg);
		progressDialog.setContentView(view);
		progressDialog.show();
	}

	public void dimissPro() {
		// Requires ShowPro to have run first, because progressDialog starts out null.
		progressDialog.dismiss();
	}

	/**
	 * Creates the goods model lazily and reuses it on later taps. It sends the purchase with the
	 * extras captured at start-up and handles the server reply on callback.
	 */
	private void postBuy() {
		if (mModel == null) {
			mModel = new GoodsModel(this);
		}
		ShowPro("提交中……");
		mModel.buyGoods(mDataItem.id, mNum, user, phone, addr, item, openurl,
				new Callback<String>() {
					@Override
					public void onFinish(Entity<String> entity) {
						IParser<String> parser = entity.getParser();
						String msg = entity.getParsedData();
						if (parser.getIsOk()) {
							// On success the parsed body is the new order id, and Long.valueOf
							// throws if that body is not a decimal number.
							long orderId = Long.valueOf(msg);
							if (selectedtype == 1) {
								OrderModel orderModel = new OrderModel(
										PaySelectActivity.this);
								// Row 1 pays by posting a fixed message of type 4 against the new
								// order. A successful reply sets RESULT_OK and closes the screen.
								orderModel.postMessage(orderId, "我已付款", 4,
										new Callback<String>() {
											@Override
											public void onFinish(
													Entity<String> entity) {
												IParser<String> parser = entity
														.getParser();
												String msg = entity
														.getParsedData();
												if (parser.getIsOk()) {
													if (TextUtils.isEmpty(msg)) {
														msg = "付款成功";
													}
													Toast.makeText(
															PaySelectActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();
													setResult(RESULT_OK);
													finish();
												} else {
													if (TextUtils.isEmpty(msg)) {
														msg = "付款失败";
													}
													// A failure message containing the
													// insufficient-balance text also opens a WebActivity
													// on the recharge page, and the toast still shows
													// afterwards.
													if (msg.contains("余额不足")) {
														Intent intent = new Intent(
																PaySelectActivity.this,
																WebActivity.class);
														intent.putExtra("title",
																"充值");
														intent.putExtra(
																"url",
																"http://pay.shop.example/android/recharge_app1.htm");
														startActivity(intent);
													}
													dimissPro();
													Toast.makeText(
															PaySelectActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onError(
													Entity<String> entity) {
												// A cancelled request closes the dialog without
												// showing a toast.
												if (entity.getEntityStatus() != Entity.STATUS_CANCELLED)
													Toast.makeText(
															PaySelectActivity.this,
															"付款失败",
															Toast.LENGTH_SHORT)
															.show();
												dimissPro();
											}
										});
							} else if (selectedtype == 0) {
								// The amount sent is the entity's price times the count, not the
								// mGoodsPrice total shown on screen.
								performPay(orderId + "", mDataItem.price
										* mNum + "", mDataItem.title,
										mDataItem.title, "app1");
							} else if (selectedtype == 2) {
								// Closes the submit dialog before GetPrepayIdTask opens its own.
								dimissPro();
								weixinPay(orderId + "", mDataItem.price * mNum
										+ "", mDataItem.title, mDataItem.title,
										"app1");
							}

						} else {
							dimissPro();
							if (TextUtils.isEmpty(msg)) {
								msg = "提交失败";
							}
							Toast.makeText(PaySelectActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Entity<String> entity) {
						if (entity.getEntityStatus() != Entity.STATUS_CANCELLED)
							Toast.makeText(PaySelectActivity.this, "提交失败",
									Toast.LENGTH_SHORT).show();
						dimissPro();
					}
				});
	}

	/*
	 * 微信支付
	 */
	public void weixinPay(String orderId, String price, String body,
			String subject, String source) {

		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		// Packs the first three arguments into one row, which doInBackground reads as params[0][0]
		// to params[0][2]. The subject and source arguments are not passed on.
		getPrepayId.execute(new String[][] { { orderId, price, body } });

	}

	/**
	 * Builds the signed XML body for the unified-order call and returns null if any step throws.
	 */
	private String genProductArgs(String out_trade_no, String totalfee,
			String bodyname) {
		StringBuffer xml = new StringBuffer();
		String s = null;
		try {
			String nonceStr = PartnerConfig.genNonceStr();
			// Converts the decimal amount to hundredths, so "19.99" becomes 1999. Math.round
			// absorbs float error such as 1998.9999.
			int money = Math.round(Float.parseFloat(totalfee) * 100);
			xml.append("</xml>");

			// The keys are added in alphabetical order, which is the order this list is handed to
			// genPackageSign.
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", bodyname));
			packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_WECHAT_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					"http://pay.shop.example/ashx/WeiXinPayNotify.ashx"));
			packageParams.add(new BasicNameValuePair("out_trade_no",
					out_trade_no));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					PartnerConfig.getLocalIpAddress()));
			packageParams.add(new BasicNameValuePair("total_fee", money
					+ ""));
			packageParams.add(new BasicNameValuePair("trade_type",
					"APP"));

			String sign = PartnerConfig.genPackageSign(packageParams);
			// The sign is appended after it is computed, so it is not part of the signed set.
			packageParams.add(new BasicNameValuePair("sign", sign));

			String xmlstring = PartnerConfig.toXml(packageParams);

			// Re-decodes the platform-default bytes as ISO-8859-1, which maps each byte to exactly
			// one char.
			return new String(xmlstring.toString().getBytes(), "ISO8859-1");

		} catch (Exception e) {
			System.out.println("e:" + e.getMessage());
		}
		return s;

	}

	private class GetPrepayIdTask extends
			AsyncTask<String[], Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work starts and shows a blocking
			// progress dialog.
			dialog = ProgressDialog
					.show(PaySelectActivity.this, getString(R.string.app_tip),
							"正在获取预支付订单...");
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Shows the status text produced by doInBackground.
			Toast.makeText(PaySelectActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String[]... params) {

			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = genProductArgs(params[0][0], params[0][1],
					params[0][2]);

			// Runs on the task's background thread, so genPayReq and sendPayReq below also run off
			// the main thread.
			byte[] buf = Util.httpPost(url, entity);
			String content = new String(buf);
			Log.e("orion", content);
			Map<String, String> xml = PartnerConfig.decodeXml(content);
			String result = "";
			// Only a response that parses and contains prepay_id goes on to build a payment
			// request. Anything else returns the failure text.
			if (xml != null && xml.get("prepay_id") != null) {
				result = "结果成功";
				resultunifiedorder = xml;
				genPayReq();

			} else
				result = "支付生成预支付订单失败";
			return result;
		}
	}

	/**
	 * Fills req from the prepay id with a fresh nonce and timestamp, then signs the six
	 * client-side fields in alphabetical key order.
	 */
	private void genPayReq() {

		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_MCH_ID";
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = PartnerConfig.genNonceStr();
		req.timeStamp = String.valueOf(PartnerConfig.genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// The sign covers the exact values stored in req above, so changing any req field after
		// this line invalidates the request.
		req.sign = PartnerConfig.genPackageSign(signParams);
		Log.e("orion", signParams.toString());
		sendPayReq();

	}

	private void sendPayReq() {

		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);

	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		// Request code 108 with RESULT_OK passes success up and closes the screen. Any other
		// result for 108 falls through to the default case.
		switch (requestCode) {
		case 108:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				break;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and can show
	 * toasts and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgress();
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Status "9000" is treated as success and "8000" as still being confirmed, which
				// keeps the screen open. Any other status shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PaySelectActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PaySelectActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(PaySelectActivity.this, "支付失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PaySelectActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	public void performPay(String orderId, String price, String body,
			String subject, String source) {
		// When any Alipay setting is empty, an alert is shown whose button finishes the activity,
		// and no order is sent.
		if (TextUtils.isEmpty(PartnerConfig.PARTNER())
				|| TextUtils.isEmpty(PartnerConfig.RSA_PRIVATE())
				|| TextUtils.isEmpty(PartnerConfig.SELLER())) {
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									finish();
								}
							}).show();
			return;
		}
		String orderInfo = PartnerConfig.getOrderInfo(orderId, price, body,
				subject, source);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Produces orderInfo&sign="<url-encoded RSA signature>"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow returns, so it runs on this worker
				// thread, and its result reaches mHandler as an SDK_PAY_FLAG message.
				PayTask alipay = new PayTask(PaySelectActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String sign(String content) {
		// Signs the order string with the configured RSA private key, and performPay URL-encodes
		// the result before appending it.
		return SignUtils.sign(content, PartnerConfig.RSA_PRIVATE());
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}

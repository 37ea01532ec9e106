/*
 * Drives buying from PayActivity through PaySelectActivity into the balance, Alipay and WeChat
 * branches, checks WeChat's answer screen and its registration broadcast, and calls the pay
 * helpers PayResult, PartnerConfig and SignUtils directly. Every test starts with the seed user
 * signed in. goodsIntent builds the extras a goods row sends. select presses buy and launches the
 * PaySelectActivity that the click started. buyWith picks a pay type and waits for the answer's
 * toast. Balances carry over between purchases within one test, because the backend is rebuilt
 * only between tests.
 */
package com.garleto.near.app.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import cc.md.near.m.apliay.PartnerConfig;
import cc.md.near.m.apliay.SignUtils;
import cc.md.near.m.bean.PayResult;

import com.elnelia.app11181.R;
import com.garleto.near.app.entity.GoodsEntity;
import com.garleto.near.app.entity.UserEntity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordanor.AppTestBase;
import com.tordanor.WebActivity;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import prinotro.wangpai.wxapi.WXPayEntryActivity;

/** Buying and paying: PayActivity, PaySelectActivity, WeChat's answer screen and registration; the pay rules. */
public class PayJobsTest extends AppTestBase {

	@Before
	public void signInSeedUser() {
		// PayActivity and goodsIntent both read the name, phone and address that signIn puts on
		// UserEntity, so this must run before any intent is built.
		signIn();
	}

	/** What a goods row hands to PayActivity, with the given quantity. */
	private static Intent goodsIntent(long id, String title, float price, int num) {
		GoodsEntity g = new GoodsEntity();
		g.id = id;
		g.title = title;
		g.price = price;
		g.userid = "2";
		// Reads the user that signIn filled in, so the extras carry its name, phone and address.
		UserEntity u = UserEntity.get();
		return new Intent().putExtra("goods_num", num).putExtra("goods_name", title).putExtra("goods_price", price)
				.putExtra("mDataItem", g).putExtra("user", u.name).putExtra("phone", u.phone).putExtra("addr", u.addr)
				.putExtra("item", "附近商品").putExtra("userid", g.userid);
	}

	/** PayActivity's buy button -> the PaySelectActivity it starts. */
	private static PaySelectActivity select(PayActivity pay) throws Exception {
		pay.findViewById(R.id.btnbuy2).performClick();
		// The buy click only starts an intent; nothing is launched until launch is called with it.
		Intent next = nextStarted();
		assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());
		return launch(PaySelectActivity.class, next);
	}

	private static PaySelectActivity select(long id, String title, float price) throws Exception {
		return select(launch(PayActivity.class, goodsIntent(id, title, price, 1)));
	}

	/** Picks a pay type row, presses the buy button, waits for the answer's toast. */
	private static void buyWith(PaySelectActivity a, int type) throws Exception {
		ListView types = (ListView) a.findViewById(R.id.selectList);
		// The row view, the position and the id are all passed as type, so the id equals the
		// position.
		types.performItemClick(types.getChildAt(type), type, type);
		// Clears the last toast so that the wait below stops on this purchase's answer and not on
		// an older one.
		ShadowToast.reset();
		a.findViewById(R.id.btn_Buysel).performClick();
		// Loops the main looper in 50 ms steps for at most 10 s until a toast appears.
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void payShowsTotalAndHandsOnToPaySelect() throws Exception {
		PayActivity pay = launch(PayActivity.class, goodsIntent(3, "儿童绘本一套", 2.5f, 3));
		List<String> shown = texts(pay.getWindow().getDecorView());
		// The total is price × quantity: 2.5 × 3 = 7.5.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("儿童绘本一套", "2.5", "3", "7.5")));
		PaySelectActivity sel = select(pay);
		Intent handed = sel.getIntent();
		assertEquals(3, handed.getIntExtra("goods_num", 0));
		assertEquals(3, ((GoodsEntity) handed.getSerializableExtra("mDataItem")).id);
		assertEquals("张三", handed.getStringExtra("user"));
		shown = texts(sel.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("7.5元", "支付宝", "余额支付")));
		ListView types = (ListView) sel.findViewById(R.id.selectList);
		// Three pay types are listed, and row 0 (Alipay) starts out selected.
		assertEquals(3, types.getCount());
		assertEquals(true, ((Map<?, ?>) types.getItemAtPosition(0)).get("selected"));

		PayActivity none = launch(PayActivity.class, goodsIntent(3, "儿童绘本一套", 2.5f, 0));
		// A quantity of 0 makes PayActivity finish itself at once.
		assertTrue(none.isFinishing());
	}

	@Test
	public void balancePayPaysOrOpensRecharge() throws Exception {
		// At 45 × 2 = 90, this purchase takes 90 of the seed user's 100.
		PaySelectActivity a = select(launch(PayActivity.class, goodsIntent(3, "儿童绘本一套", 45, 2)));
		ListView types = (ListView) a.findViewById(R.id.selectList);
		buyWith(a, 1);
		// Choosing row 1 also clears row 0's flag, so only one row is ever marked selected.
		assertEquals(true, ((Map<?, ?>) types.getItemAtPosition(1)).get("selected"));
		assertEquals(false, ((Map<?, ?>) types.getItemAtPosition(0)).get("selected"));
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode()); // paid: back to the list

		// 10 left after paying 90: the bicycle is too dear
		PaySelectActivity b = select(1, "九成新山地自行车", 350);
		// b's shortfall depends on a's purchase above having run first in this same test.
		buyWith(b, 1);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		Intent recharge = nextStarted();
		assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
		// Only the path is checked, so the host part of the recharge page's URL may change.
		assertTrue(recharge.getStringExtra("url").endsWith("/android/recharge_app1.htm"));
		// After the refusal, the selection screen stays open instead of finishing.
		assertFalse(b.isFinishing());

		// goods gone from the backend: the order is refused and the progress closes
		PaySelectActivity c = select(99, "已下架的台灯", 5);
		buyWith(c, 1);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		// Reads the activity's own progressDialog field, which must be dismissed after an error
		// answer as well.
		assertFalse(c.progressDialog.isShowing());
	}

	@Test
	public void alipayStopsAtConfigWarningAndWechatGetsNoPrepayOrder() throws Exception {
		PaySelectActivity a = select(2, "家用电饭煲", 120);
		a.findViewById(R.id.btn_Buysel).performClick(); // Alipay is selected first
		// The warning is a dialog, not a toast, so the wait watches for the latest AlertDialog.
		settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", Shadows.shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted, after which the screen has finished.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());

		// Row 2 is WeChat.
		buyWith(select(2, "家用电饭煲", 120), 2);
		assertEquals("支付生成预支付订单失败", ShadowToast.getTextOfLatestToast());
	}

	/** The answer WeChat sends to the app's pay entry after a pay request (command type 5). */
	private static Intent wxAnswer(int errCode) {
		// These are the two extras that the WeChat SDK reads to rebuild the answer the pay entry
		// receives.
		return new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode);
	}

	@Test
	public void wechatResultScreenShowsErrCode() throws Exception {
		// errCode 0 shows the success layout, and its 返回 button closes the screen.
		WXPayEntryActivity ok = launch(WXPayEntryActivity.class, wxAnswer(0));
		assertEquals(View.VISIBLE, ok.findViewById(R.id.successLayout).getVisibility());
		assertEquals(View.GONE, ok.findViewById(R.id.failLayout).getVisibility());
		withText(ok.getWindow().getDecorView(), "返回").performClick();
		assertTrue(ok.isFinishing());

		WXPayEntryActivity failed = launch(WXPayEntryActivity.class, wxAnswer(-1));
		assertEquals(View.GONE, failed.findViewById(R.id.successLayout).getVisibility());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.failLayout).getVisibility());
		// With errCode -1 the failure layout is shown and the screen stays open.
		assertFalse(failed.isFinishing());

		// With errCode -2 the screen finishes at once without showing a result.
		assertTrue(launch(WXPayEntryActivity.class, wxAnswer(-2)).isFinishing());
	}

	@Test
	public void appRegistersWithWechatOnItsBroadcast() throws Exception {
		// Cleared here so that the assertion can only pass if the broadcast's receiver did the
		// registering.
		WXAPIFactory.registeredAppId = null;
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Delivers the broadcast to the app's receiver on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId);
	}

	@Test
	public void payResultParsing() {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
		// The braces around resultStatus are stripped, and the text inside result's braces comes
		// back exactly as it was.
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"1\"&success=\"true\"", paid.getResult());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={操作已经取消。};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
		// A null answer gives an empty status rather than an exception.
		assertEquals("", new PayResult(null).getResultStatus());
		assertEquals("", new PayResult("garbage").getResult());
	}

	@Test
	public void partnerConfigSignAndXml() throws Exception {
		List<NameValuePair> params = Arrays.<NameValuePair> asList(new BasicNameValuePair("mch_id", "9"),
				new BasicNameValuePair("appid", "wx1"), new BasicNameValuePair("body", "绘本"));
		// The expected sign is the MD5 of the pairs sorted by name (appid, body, mch_id), joined
		// as name=value with &, followed by the key entry.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("appid=wx1&body=绘本&mch_id=9&key=".getBytes("UTF-8"));
		// The format call prints 32 uppercase hex digits. The zero padding matters because
		// BigInteger drops leading zeros.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), PartnerConfig.genPackageSign(params));

		String xml = PartnerConfig.toXml(params);
		// toXml keeps the list's own order (mch_id first), unlike the sign, which sorts.
		assertEquals("<xml><mch_id>9</mch_id><appid>wx1</appid><body>绘本</body></xml>", xml);
		Map<String, String> back = PartnerConfig.decodeXml(xml);
		assertEquals(3, back.size());
		assertEquals("绘本", back.get("body"));
		assertTrue(PartnerConfig.decodeXml("<xml></xml>").isEmpty());
		// Unclosed XML gives null rather than throwing.
		assertNull(PartnerConfig.decodeXml("<xml><a>"));

		// no key is made here: the pay screens stop at their own warning
		assertTrue(PartnerConfig.PARTNER().isEmpty() && PartnerConfig.SELLER().isEmpty()
				&& PartnerConfig.RSA_PRIVATE().isEmpty());
		String order = PartnerConfig.getOrderInfo("12", "7.5", "b", "s", "app1");
		// The order string quotes each value, as in out_trade_no="12".
		assertTrue(order, order.contains("out_trade_no=\"12\"") && order.contains("total_fee=\"7.5\""));
	}

	@Test
	public void signUtilsSignsWithRsaSha1() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// A fresh 1024-bit RSA pair is generated, so the check depends on no stored key.
		KeyPair keys = gen.generateKeyPair();
		// SignUtils takes the private key as Base64 text.
		String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
		String sign = SignUtils.sign("out_trade_no=\"12\"", key);
		assertNotNull(sign);
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(keys.getPublic());
		verify.update("out_trade_no=\"12\"".getBytes("UTF-8"));
		// Checking with the public key proves that the sign is a Base64 SHA1withRSA signature over
		// the UTF-8 bytes.
		assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
		assertNull(SignUtils.sign("x", ""));
	}
}

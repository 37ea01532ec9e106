/*
 * Receives the WeChat payment result and shows a success panel or a failure panel from the
 * pay_result layout. The SDK API is built in onCreate and passes each incoming intent, in onCreate
 * and in onNewIntent, back to onResp with the outcome. Only type 5 responses are acted on: code 0
 * shows success, -1 shows failure, and any other code closes the screen.
 */
package prinotro.wangpai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnelia.app11181.R;

/**
 * 微信支付结果类型：<br>
 * –2，用户取消。无需处理。发生场景：用户不支付了，点击取消，返回APP。<br>
 * –1，签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。<br>
 * 0，支付成功。<br>
 * 
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private LinearLayout successLayout;// 支付成功
	private LinearLayout failLayout;// 支付失败
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		
		successLayout=(LinearLayout) findViewById(R.id.successLayout);
		failLayout=(LinearLayout) findViewById(R.id.failLayout);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it, then lets the SDK dispatch it to this
		// handler.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
			
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// The panels are looked up again here, so the result still shows even if handleIntent
		// dispatched before onCreate assigned the fields.
		successLayout=(LinearLayout) findViewById(R.id.successLayout);
		failLayout=(LinearLayout) findViewById(R.id.failLayout);
		// 5: 微信支付的回调
		if (resp.getType() == 5) {
			if(resp.errCode==0){
				successLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				System.out.println("成功");
			}else if(resp.errCode==-1){
				successLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				System.out.println("签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
			}else{
				System.out.println("无需处理。发生场景：用户不支付了，点击取消，返回APP。");
				finish(); 
			}
		}
	}
	/**
	 * It is public and takes a View, which is the form a layout onClick attribute calls, and it
	 * closes the result screen.
	 */
	public void Finish(View v) {
		finish();
	}
}

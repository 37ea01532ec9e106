/*
 * Hosts a WebView that loads a bundled ad-list page and exposes this activity to the page's
 * scripts as "BTAPI". A script asks for the ad list of a page key. The JSON is cached per key, and
 * once it is available the activity calls the page's getADJsonOK(), after which the script reads
 * the JSON through the no-argument getADJosn. A failed fetch calls getError() instead. Scripts can
 * also start a download that is installed when it completes, and can close the activity.
 */
package com.tordanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordanor.baitong.BTAPIUtils;
import com.elnelia.app11181.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BTAPIBrowser extends Activity {
	private WebView webView;
	private BTAPIUtils btapiutils;
	private String adjson;
	private Map<String, String> adlistmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btapibrowser);
		btapiutils = BTAPIUtils.getInstance();
		adlistmap = new HashMap<>();
		webView = (WebView) findViewById(R.id.btapi_webview);
		
		WebSettings webSettings = webView.getSettings();		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new WebChromeClient());
		// Pages that declare no charset are decoded as GBK.
		webSettings.setDefaultTextEncodingName("GBK");
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条在WebView内侧显示

		// Registering the activity itself exposes every @JavascriptInterface method below to the
		// page.
		webView.addJavascriptInterface(BTAPIBrowser.this, "BTAPI");
		webView.loadUrl("file:///android_asset/btapiad/adlist.html");
	}
	
	@JavascriptInterface
	public String getLogid(){
		return btapiutils.getLog_id();
	}
	@JavascriptInterface
	public String getErrorStr(){
		return btapiutils.Http_Error;
	}
	@JavascriptInterface
	public String getADJosn(){
		return adjson;
	}
	@JavascriptInterface
	public void getADJosn(final String page){
		// adjson is taken from the cache first, so on a miss it stays null until the callback
		// fills it. Only non-null results are cached, so a key that failed is fetched again on its
		// next request.
		adjson = adlistmap.get(page);					
		if(adjson==null){
			btapiutils.getADList(page, new BTAPIUtils.CallbackListener() {				
				@Override
				public void callBack(String str) {
					if(str==null){
						setError();
					}else{						
						adlistmap.put(page, str);
						adjson = str;
						setADJosn();
					}		
				}
			});
		}else
			setADJosn();
		
	}
	
	
	@JavascriptInterface
	public void downSofe(final String downurl,final String appname,final String appkey,String packageName){
		// The callback string is passed to installApk as the downloaded file. DownComplete runs
		// first, with the original download arguments.
		btapiutils.getDownFile(downurl, appname, appkey, packageName,new BTAPIUtils.CallbackListener() {
					
					@Override
					public void callBack(String str) {
						btapiutils.DownComplete(downurl, appname, appkey);
						btapiutils.installApk(str);						
					}
				});
	}
			
	@JavascriptInterface
	public void closeBrowser(){
		finish();
	}
	
	public void setADJosn() {
		// Posting runs the script call on the web view's UI thread. This matters because
		// JavaScript bridge methods and the fetch callback may run on other threads.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:getADJsonOK();");
			}
		});
	}
	
	public void setError() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:getError();");
			}
		});
	}

}

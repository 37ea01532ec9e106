/*
 * Sets up a WebView with JavaScript and DOM storage on, and routes page file pickers through the
 * hosting activity. When a page asks for a file, the chrome client stores the page's callback and
 * starts the picker intent with request code 5101. The screen must then forward its
 * onActivityResult to handlerActivityResultForFileChooser, which delivers the result and clears
 * the callback. The nested client and download listener hand non-http(s) links and downloads to
 * the system through openOutside.
 */
package com.mlj.framework.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebView with scripts on, links in place, other schemes and downloads to the system, file upload. */
public class MWebView extends WebView {
	public static final int REQUEST_FILE_CHOOSER = 5101;
	private ValueCallback<Uri[]> mFileCallback;

	public MWebView(Context context) {
		super(context);
		init();
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				// Picking needs startActivityForResult, so a view not hosted in an Activity
				// declines and the page gets no chooser.
				if (!(getContext() instanceof Activity))
					return false;
				// Only one pending callback is kept; a second request before the result arrives
				// replaces the first.
				mFileCallback = callback;
				((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
				return true;
			}
		});
	}

	/** Hands the picked file to the page; the screen calls it from onActivityResult. */
	public void handlerActivityResultForFileChooser(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_FILE_CHOOSER && mFileCallback != null) {
			mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			// Cleared so that one result is delivered only once.
			mFileCallback = null;
		}
	}

	/**
	 * ActivityNotFoundException is swallowed, so a scheme that no installed app handles is
	 * silently ignored.
	 */
	private static void openOutside(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}

	/** Loads http(s) links in the view; other schemes (tel:, mailto:, market:) go to the system. */
	public static class MWebViewClient extends WebViewClient {
		private Activity mActivity;

		public MWebViewClient(MWebView webView, Activity activity) {
			mActivity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https itself; "tel:123", for example,
			// falls through to openOutside.
			if (url.startsWith("http://") || url.startsWith("https://"))
				return false;
			openOutside(mActivity, url);
			return true;
		}
	}

	/** Downloads go to the system's browser. */
	public static class MDownloadListener implements DownloadListener {
		private Activity mActivity;

		public MDownloadListener(MWebView webView, Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			openOutside(mActivity, url);
		}
	}
}

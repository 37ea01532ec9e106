/*
 * Shows web content in a layout whose data item is a URL string, using an embedded MWebView with a
 * toolbar bound to the same web view. When a page starts loading, the web view client shows one of
 * two loading indicators, and when the page finishes it fades out whichever indicator is visible.
 * Links ending in .jpg, .png or .bmp open an image zoom activity instead of loading in place. The
 * back key steps through web history unless two neighbouring history entries have the same URL.
 * The load methods set `isLoaded` only when they are given non-empty input.
 */
package com.garleto.near.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;

import com.garleto.near.activity.ZoomImageActivity;
import com.garleto.near.utils.StringUtils;
import com.mlj.framework.widget.MWebView;
import com.mlj.framework.widget.MWebViewToolBar;
import com.mlj.framework.widget.layoutview.MRelativeLayout;
import com.elnelia.app11181.R;

/**
 * 网页视图控件
 * data string
 */
public class WebView extends MRelativeLayout<String>{
    /**
     * webview
     */
    protected MWebView mWebview;
    /**
     * 工具条
     */
    protected MWebViewToolBar mToolbar;

    /**
     * mLoadingView is shown when the web view has no back history at page start, and mLoadingView2
     * is shown when it has back history (see onPageStarted).
     */
    protected LoadingView mLoadingView;
    protected LoadingView2 mLoadingView2;

    /**
     * Becomes true the first time a load method accepts non-empty input. Nothing in this class
     * sets it back to false, and destroy leaves it unchanged.
     */
    public boolean getIsLoaded(){ return isLoaded; }

    protected boolean isLoaded;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_webview;
    }

    @Override
    protected void onFindView() {
        // onBindListener dereferences all four of these fields without null checks, so each lookup
        // must find its view. The last line exposes this object to page scripts under the name
        // "WebView".
        mWebview = (MWebView) findViewById(R.id.mwebview);
        mToolbar = (MWebViewToolBar) findViewById(R.id.uvtoolbar);
        mLoadingView = (LoadingView)findViewById(R.id.loadingview);
        mLoadingView2 = (LoadingView2)findViewById(R.id.loadingview2);
        mWebview.addJavascriptInterface(this,"WebView");
    }

    @Override
    protected void onBindListener() {
        // The download listener and the web view client both cast mContext to Activity, so this
        // view must be inflated with an Activity context or the cast throws here.
        mToolbar.setWebView(mWebview);
        mWebview.setDownloadListener(new MWebView.MDownloadListener(mWebview, (Activity)mContext));
        mWebview.setWebViewClient(new MWebView.MWebViewClient(mWebview,(Activity)mContext){
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The indicator is chosen by whether back history exists at the moment this page
                // starts.
                if(mWebview.canGoBack()) {
                    mLoadingView2.setVisibility(View.VISIBLE);
                }else{
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Checking visibility first avoids animating an indicator that has already been
                // set to GONE.
                if(mLoadingView.getVisibility() == View.VISIBLE) hideViewInAnim(mLoadingView);
                if(mLoadingView2.getVisibility() == View.VISIBLE) hideViewInAnim(mLoadingView2);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                boolean result = false ;
                // The match uses the lowercased, trimmed URL, so "Photo.JPG " counts. "a.jpg?x=1"
                // does not count, because it ends in "=1". zoomImage receives the trimmed URL in
                // its original case. Returning true keeps the web view from loading the image
                // itself.
                String lowerUrl = url.toLowerCase().trim();
                if(lowerUrl.endsWith(".jpg")
                        || lowerUrl.endsWith(".png")
                        || lowerUrl.endsWith(".bmp")){
                    result = true;
                    zoomImage(url.trim());
                }else{
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

    @Override
    protected void onApplyData() {
        // mDataItem is the URL. An empty or null item loads nothing.
        loadUrl(mDataItem);
    }

    @Override
    public void onApplyTheme(String themePrefix) {

    }

    public void loadUrl(String url){
        // An empty or null URL is ignored and leaves isLoaded unchanged.
        if(!TextUtils.isEmpty(url)){
            mWebview.loadUrl(url);
            isLoaded = true;
        }
    }

    public void loadData(String data){
        if(!TextUtils.isEmpty(data)) {
            // The fragment is wrapped by StringUtils.wrapHTML. isLoaded is set inside
            // loadDataWithBaseURL, not here.
            String html_str = StringUtils.wrapHTML(data);
            loadDataWithBaseURL(html_str,"text/html", "utf-8");
        }
    }

    public void loadData(String data ,String mimeType,String encoding){
        if(!TextUtils.isEmpty(data)) {
            mWebview.loadData(data,mimeType,encoding);
            isLoaded = true;
        }
    }

    public void loadDataWithBaseURL(String data ,String mimeType,String encoding){
        if(!TextUtils.isEmpty(data)) {
            // Passes null for both the base URL and the history URL.
            mWebview.loadDataWithBaseURL(null, data, mimeType, encoding, null);
            isLoaded = true;
        }
    }

    public void zoomImage(String url){
        // The zoom screen needs an Activity to start it, so with any other context this method
        // does nothing. The zoom activity gets the URL as a one-element array and starts at index
        // 0.
        if(!TextUtils.isEmpty(url) && mContext instanceof Activity){
            Intent intent = new Intent(getContext(),ZoomImageActivity.class);
            intent.putExtra("intent_url",new String[]{url});
            intent.putExtra("intent_index",0);
            ((Activity) mContext).startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every request code is forwarded, so filtering is left to the web view's file-chooser
        // handler.
        mWebview.handlerActivityResultForFileChooser(requestCode,resultCode,intent);
    }

    public void destroy(){
        // After this, mWebview is null. The load methods and onKeyDown use it without a null
        // check, so none of them may be called after destroy.
        removeAllViews();
        if(mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
    }
    //Webview是否返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed only when the web view can go back and isBadWebSite finds no
        // repeated neighbouring URL. Otherwise the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isBadWebSite() && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //防止因页面跳转不回的问题
    private boolean isBadWebSite() {
        // Compares each history entry from 0 up to the current index with the entry after it.
        // Example: with history [A, B, B, C] and current index 3, i=1 compares B with B and
        // returns true, so back is passed on to the superclass instead of staying inside the web
        // view.
        WebBackForwardList webList = mWebview.copyBackForwardList();
        int index = webList.getCurrentIndex();
        for (int i = 0; i < index; i++) {
            String currentUrl = webList.getItemAtIndex(i).getUrl();
            String nextUrl = webList.getItemAtIndex(i+1).getUrl();
            if (currentUrl != null && currentUrl.equals(nextUrl)) {
                return true;
            }
        }
        return false;
    }
    /**
     * A single fade animation is shared by every call. It is created on first use and runs alpha
     * 1.0 to 0.0 over 1000 ms.
     */
    protected AlphaAnimation hideAnim ;

    public void hideViewInAnim(final View view){
        if(view != null) {
            if(hideAnim == null) {
                hideAnim = new AlphaAnimation(1.0f, 0.00f);
                hideAnim.setDuration(1000);
            }
            hideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not keep the view faded after it ends. Setting GONE
                    // here stops the view reappearing at full opacity and frees its space.
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(hideAnim);
        }
    }
}

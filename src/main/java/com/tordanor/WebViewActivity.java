package com.tordanor;

/**
 * 网页（模块打开方式 7）：与 WebActivity 相同，extras title、url
 */
public class WebViewActivity extends WebActivity {
}

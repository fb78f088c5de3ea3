/*
 * Shows one web page in a WebView under a title fragment whose layout follows the titleStyle
 * extra. For the re-authentication form it reports through the activity result once navigation
 * leaves the page it was given.
 */
package com.ixbelia.ui.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbelia.R;
import com.ixbelia.ui.fragment.mTitle;

/**
 * 网页: 标题栏样式取 titleStyle(默认 15, 标题为应用名), 加载 url
 */
public class WebViewActivity extends Activity {
    /** 再次认证表单的标题样式 */
    private static final int PAGE_AGAIN_CHECK = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Declared final so the WebViewClient below can read it; a missing extra gives 15.
        final int titleStyle = getIntent().getIntExtra("titleStyle", 15);
        ((mTitle) getFragmentManager().findFragmentById(R.id.layout_title)).showPage(titleStyle);

        final String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // 认证表单提交后会离开首页, 此时告诉调用方已提交(结果码 1)
                if (titleStyle == PAGE_AGAIN_CHECK && !pageUrl.equals(url)) {
                    setResult(1);
                }
            }
        });
        webView.loadUrl(url);
    }
}

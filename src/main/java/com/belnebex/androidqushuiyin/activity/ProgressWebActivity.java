/*
 * Shows one web page with a title bar, a back button and a loading bar. Callers go through start,
 * which puts the title and URL into intent extras that onCreate reads back.
 */
package com.belnebex.androidqushuiyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnebex.androidqushuiyin.R;

//带进度条的网页页面
public class ProgressWebActivity extends BaseActivity {

    /**
     * The extra keys "title" and "url" must match the getStringExtra calls in onCreate.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ProgressWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_web);
        ((TextView) findViewById(R.id.tv_base_title)).setText(getIntent().getStringExtra("title"));
        // The back arrow closes the screen instead of stepping back through the web history.
        findViewById(R.id.rl_left_back).setOnClickListener(v -> finish());
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient makes links open inside this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. For example, 60 shows the bar at 60 percent, and
                // 100 hides it until the next page load starts below 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

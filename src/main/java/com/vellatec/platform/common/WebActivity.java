/*
 * Shows a web page inside the app, under a header bar with the given title and a back button. Back
 * presses step through the page's history before closing the activity. The WebView is destroyed
 * together with the activity.
 */
package com.vellatec.platform.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import company.szkj.smartbusiness.R;

/**
 * 网页: extras "url" 地址, "title" 标题
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwui_activity_web);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        findViewById(R.id.rlHeader).setBackgroundColor(getResources().getColor(R.color.theme_color));
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        // A missing title shows an empty header instead of the text null.
        tvHeaderTitle.setText(title == null ? "" : title);
        findViewById(R.id.ivHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.fwui_web_view);
        // JavaScript and DOM storage are both on, so pages that depend on scripts and local
        // storage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        // Without a url the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only on its first page does it close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity itself is torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

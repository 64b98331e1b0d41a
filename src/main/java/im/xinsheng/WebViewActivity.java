/*
 * Opens an in-app browser screen. The title comes from the "title" extra, and the intent's data
 * URI is loaded into a WebView.
 */
package im.xinsheng;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 应用内网页：由 xinsheng.intent.action.VIEW 打开，标题取 "title"，网址取 intent 的 data。
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView titleTv = (TextView) findViewById(R.id.webview_title);
        // A missing title extra leaves the title text empty.
        titleTv.setText(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.webview);
        // 页面内的跳转留在本页，不交给浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getDataString());
    }
}

/*
 * Shows a backend HTML page, chosen by the int extra "key", in a WebView. pageUrl builds the
 * page's address, and the back button closes the screen.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;

//网页：按 extra "key" 显示后台的页面（520 = 服务条款）
public class WebActivitiy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        findViewById(R.id.web_back).setOnClickListener(v -> finish());
        WebView webView = (WebView) findViewById(R.id.web_view);
        // With a plain WebViewClient set, links inside the page load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl(getIntent().getIntExtra("key", 520)));
    }

    // <backend host>/page/<key>.html; the host is that of ApiConstants.apiUrl, or the api.server setting when given
    // (as the xUtils stand-in does).
    static String pageUrl(int key) {
        String host = ApiConstants.apiUrl.substring(0, ApiConstants.apiUrl.indexOf('/', 8));
        String server = System.getProperty("api.server");
        if (server != null && !server.equals("")) {
            // Trailing slashes are stripped so that appending "/page/" never gives a double slash;
            // a setting ending in "//" loses both.
            host = server.replaceAll("/+$", "");
        }
        return host + "/page/" + key + ".html";
    }
}

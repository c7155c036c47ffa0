/*
 * Shows the page whose address arrives in the "web_url" intent extra in a full-screen WebView with
 * JavaScript, zoom controls and wide-viewport fitting enabled; load progress drives the window
 * progress bar and load errors appear as short toasts.
 */
package com.evrevel.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WebViewActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("Lato-Regular.ttf", R.attr.fontPath);
        final Activity activity = this;
        WebView webview = new WebView(this);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        String URL = getIntent().getExtras().getString("web_url");

        // requestFeature has to run before setContentView adds content, so it comes first.
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(webview);  
        
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
                // percent becomes 4500.
                activity.setProgress(progress * 100);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
         webview.loadUrl(URL);
    }
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context so Calligraphy can apply the configured font here too.
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
}

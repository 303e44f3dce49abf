/*
 * Opens a video page url in a WebView titled by the "title" extra, after reporting a "watch_video"
 * event to the server. When online, onCreate reads the extras, sends that request and configures
 * the WebView; when offline it shows a toast and finishes. The page itself loads in onResume and
 * is replaced with a blank page in onPause, so pausing stops playback and each return reloads the
 * url.
 */
package com.fenlaza.successpro.activity.support;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.MOBaseActivity;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

public class ViewPageActivity extends MOBaseActivity implements GetHttpResponse.HttpResponseListener {

    private WebView webView = null;
    private ProgressBar progress = null;
    private String url = null;
    /**
     * Cleared in onPause, so onResume loads the url once after creation and again after every
     * pause.
     */
    boolean isLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_page);
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.webView);
        progress = (ProgressBar) findViewById(R.id.progress);
        mTxtHeader.setText(title);
        webView.requestFocus();
        if (CommonFunctions.isOnline(ViewPageActivity.this)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("case", "watch_video");
            mKeyValue.put("appid", CommonFunctions.getAppId(getApplicationContext()));
            mKeyValue.put("loginid", PreferenceManager.getDefaultSharedPreferences(this).getString("USER_ID", "0"));
            // Sent with request code 0, and the reply is not used because onHttpResponseReturned
            // is empty.
            new GetHttpResponse(ViewPageActivity.this, this, 0, false).execute(mKeyValue);
            // The WebView is configured only on this online path; the offline branch finishes the
            // activity instead.
            setWebView();
        } else {
            CommonFunctions.displayToast(ViewPageActivity.this, getResources().getString(R.string.check_internet_connection));
            finish();
        }
    }

    @Override
    protected void onResume() {
        if (!isLoaded) {
            // The url is the "url" extra set by the launching list.
            webView.loadUrl(url);
            isLoaded = true;
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        isLoaded = false;
        // Loading a blank page stops any playing media while the activity is not in front.
        webView.loadUrl("about:blank");
        super.onPause();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new Callback());
        webView.getSettings().setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webSettings.setAllowContentAccess(true);
    }


    // Keeps navigation inside the WebView and hides the progress bar once a page has loaded.
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once hidden, the progress bar is never shown again, even when the page reloads after
            // a pause or the blank page finishes loading.
            progress.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back first steps through the WebView's history; only when there is no history left does
        // the default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
    }
}

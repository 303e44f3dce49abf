/*
 * Shows a web-based log editor for the log id passed in the starting intent, and finishes with
 * RESULT_OK once the page moves away from the editor. onCreate builds the address from the id and
 * half the screen height, then setWebView configures the WebView and loads it. If the device is
 * offline or no address was built, a toast is shown and the activity closes. Callback compares
 * each page that starts with the url field to set isSubmit, and onPageFinished reads that flag to
 * return the result. The back key steps through WebView history before leaving the screen.
 */
package com.fenlaza.successpro.activity.logs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.MOBaseActivity;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

public class EditLogWebActivity extends MOBaseActivity implements GetHttpResponse.HttpResponseListener {

	private WebView webView = null;
	private ProgressBar progress = null;
	private String url = null;
	/**
	 * Set by onPageStarted when any page other than the editor starts loading; read by
	 * onPageFinished to close with RESULT_OK.
	 */
	private boolean isSubmit=false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_web_editor);

		Display display = getWindowManager().getDefaultDisplay();
		// Half the default display's height in pixels; for example, a 1920-pixel-high display
		// gives 960, and that is the value handed to the URL builder.
		int height = display.getHeight() / 2;
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		int scaledHeight = height * (densityDpi / 160);
		
		String log_id =getIntent().getStringExtra("logId");
		
		UrlBuilder urlBuilder = new UrlBuilder(EditLogWebActivity.this);
		// A null result here is handled by the check below the same way as being offline: toast
		// and finish.
		url =urlBuilder.getAddLogUrl(log_id,height);

		webView = (WebView) findViewById(R.id.webView);
		progress = (ProgressBar) findViewById(R.id.progress);
		mTxtHeader.setText("Message");

		webView.requestFocus();

		if (CommonFunctions.isOnline(EditLogWebActivity.this) && url != null) {
			setWebView();
		} else {
			CommonFunctions.displayToast(this, getResources().getString(R.string.check_internet_connection));
			this.finish();
		}
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setWebView() {

		WebSettings settings = webView.getSettings();
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		webView.setInitialScale(100);

		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new Callback());
		webView.getSettings().setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		settings.setBuiltInZoomControls(true);
		settings.setEnableSmoothTransition(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Every progress update shows the bar, and only a value of 100 hides it, so the
				// bar stays visible while the page is partly loaded.
				EditLogWebActivity.this.progress.setVisibility(View.VISIBLE);

				if (progress == 100) {
					EditLogWebActivity.this.progress.setVisibility(View.GONE);
				}
			}
		});
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			settings.setAllowContentAccess(true);

		// url keeps the address actually loaded, which onPageStarted compares pages with.
		if(!(url.contains("http://") || url.contains("https://"))) {
			url = "http://"+url;
			webView.loadUrl(url);
		}else {
			webView.loadUrl(url);
		}

		// Pages reach MyJavaScriptInterface under the name "Android"; its methods only write to
		// the log.
		webView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;

		// While the WebView has history, back goes to the previous page; otherwise the base class
		// handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			eventConsumed = true;

		} else
			eventConsumed = super.onKeyDown(keyCode, event);
		return eventConsumed;
	}

	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("callback", "url : " + url);
			// Returning false lets the WebView load each link itself, so every navigation passes
			// through onPageStarted.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			
			// Once the page after submission has loaded, the caller gets RESULT_OK with an empty
			// intent.
			if (isSubmit) {
				Intent intent=new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			progress.setVisibility(View.VISIBLE);
			Log.d("onPageStarted", "start url : " + url);
			// Any page other than the initial editor page means the form was submitted
			if (!EditLogWebActivity.this.url.equals(url)) {
				isSubmit=true;
			}
			
			super.onPageStarted(view, url, favicon);
		}

	}

	class MyJavaScriptInterface {

		MyJavaScriptInterface(Context ctx) {
			Log.e("", "Inside Interface");
		}

		@JavascriptInterface
		public void showHTML(String html) {
			Log.e("", "" + html);
		}

		@JavascriptInterface
		public void clicked() {
			Log.d("Interface::", "Clicked");
		}
	}
	
	/**
	 * The response callback does nothing in this activity.
	 */
	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		
		
	}

}

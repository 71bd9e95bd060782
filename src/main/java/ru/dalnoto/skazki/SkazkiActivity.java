/*
 * Hosts the app's HTML interface in a WebView loaded from bundled assets and connects it to native
 * code through a JavaScriptInterface registered under the name "android". onCreate starts the
 * splash activity and sets the WebView's initial scale from the screen width. It injects the media
 * path after each page load and fetches an extra JSON config on a separate thread; that config can
 * turn on a banner ad. The Back key is routed to the page: the activity reads the page name stored
 * through the bridge and either finishes or asks the page to navigate.
 */
package ru.dalnoto.skazki;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SkazkiActivity extends Activity {
	
	//Webview
	public WebView mWebView;
	/**
	 * The bridge instance; onPageFinished and onKeyDown also read it.
	 */
	JavaScriptInterface jis;
	
	//Admob
	String adMobId;

	/**
	 * Created on the first touch and reused after that.
	 */
	GestureDetector gs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The resource value is the default; the extra config can replace it before showAdMob
		// runs.
		adMobId = getString(R.string.admob_publisher_id);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
	    // Lifts all thread-policy checks, so disk and network calls on the main thread are not
	    // flagged.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
		
		// The splash is started for a result, while the rest of onCreate keeps running underneath
		// it.
		Intent myIntent = new Intent(this, splash.class);
	    startActivityForResult(myIntent, 0);
		
		//Init WebView
		mWebView = findViewById(R.id.webView1);
		mWebView.setVerticalScrollBarEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        //Set scale
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screen_width = display.getWidth();
        // Example: a width of 480 or less gives 35, 1280 or more gives 100, and 720 keeps 60.
        int init_scale = 60; 
        if (screen_width <= 480) init_scale = 35;
        if (screen_width >= 1280) init_scale = 100;
		mWebView.setInitialScale(init_scale);
		Log.d("SCREEN_WIDTH", Integer.toString(display.getWidth()) +" scale:"+ Integer.toString(init_scale));
     
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);

		// jis is assigned further down but before the page is loaded, so it is set by the time
		// onPageFinished runs.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// set the path once the page is there, as loading the page replaces its script state
				view.loadUrl("javascript:path='"+ jis.getSDpath() +"'");
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
        jis = new JavaScriptInterface(this);
		mWebView.addJavascriptInterface( jis, "android");
		
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( gs == null){
				    // Double taps are only logged; returning false from onTouch lets the WebView
				    // still handle every event.
				    gs = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				        public boolean onDoubleTap(MotionEvent e) { Log.d("ohmygosh", "onDoubleTap"); return true; }
				        public boolean onDoubleTapEvent(MotionEvent e) { Log.d("ohmygosh", "onDoubleTapEvent"); return false;}
				    });
				}
				gs.onTouchEvent(event);
				return false;
			}
		});

		//Load page
		mWebView.loadUrl("file:///android_asset/html/index.html");

		//Init Extra Configuration: read off the UI thread, applied on it
		new Thread(() -> {
			// An empty or invalid response makes the JSONObject constructor throw, and a missing
			// enableAdMob key makes getBoolean throw; either case only logs, and no ad is shown.
			final String config = getExtraConfig();
			// showAdMob adds a view to the layout, so it runs on the UI thread.
			runOnUiThread(() -> {
				try {
					JSONObject jo = new JSONObject(config);
					if (jo.getBoolean("enableAdMob")) {
						adMobId = jo.getString("adMobID");
						showAdMob();
					}
					
				} catch (JSONException e) {
					Log.d("HTTP_ERROR", e.getMessage());
				}
			});
		}).start();
	}
	
	/**
	 * Joins lines without separators and returns whatever was read before a failure, which is an
	 * empty string if the URL could not be opened.
	 */
	public String getExtraConfig() {

		StringBuffer result = new StringBuffer();
		try {
			URL jsonUrl = new URL(getString(R.string.extra_config));
			InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());
			BufferedReader in = new BufferedReader(isr);
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
			in.close();
		} catch (Exception e) {
		}
		return result.toString();
	}
	
	public void showAdMob() {
        Log.d("skazki", "call showAdMob");
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screen_width = display.getWidth();

		AdSize adSize = AdSize.BANNER;

		// Screens wider than 480 pixels get the smart banner; the rest get the standard banner.
		if (screen_width > 480)
			adSize = AdSize.SMART_BANNER;
		
		AdView adView = new AdView(this, adSize, adMobId);

		AdRequest ar = new AdRequest();

		adView.loadAd(ar);

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		adParams.setMargins(0, 0, 0, 0);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The ad is anchored to the bottom right of the main layout.
		RelativeLayout layout = findViewById(R.id.main);
	    layout.addView(adView, adParams);
	}
	
	@Override
	public void onPause()
	{
		Log.d("SKAZKI", "onPause");
		super.onPause();
	}
	
	public void onResume()
	{
		Log.d("SKAZKI", "onResume");
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy returns.
		mWebView.destroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any configuration change forces portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// Asks the page to store its active_page through the bridge; the branches below
	    	// compare the value that getPage holds.
	    	mWebView.loadUrl("javascript:android.setPage(active_page)");
	    	Log.d("PAGE_URL", jis.getPage() );
	    	
	    	String page = jis.getPage();
	    	
	    	// menu closes the activity, autors and details step back one page, and list calls the
	    	// page's own back handler; any other value does nothing, but the key is still consumed
	    	// by returning true.
	    	if (page.compareTo("menu") == 0) {
    			finish();
	    	}	
	    	
	    	if (page.compareTo("autors") == 0) {
    			mWebView.loadUrl("javascript:chPage('menu')");
	    	}
	    
	    	if (page.compareTo("list") == 0) {
	    		mWebView.loadUrl("javascript:fnBack()");
	    	}
	    	
	    	if (page.compareTo("details") == 0) {
	    		mWebView.loadUrl("javascript:chPage('list')");
	    	}
	    	
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	  
	/**
	 * It has no overrides, so the default WebChromeClient behaviour applies.
	 */
	static class MyWebChromeClient extends WebChromeClient {
	}

	/**
	 * Writes 1 or 0 to the system-wide accelerometer rotation setting, which affects the whole
	 * device rather than only this activity.
	 */
	public static void setAutoOrientationEnabled(ContentResolver resolver, boolean enabled) {
	   	Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	}
	
}

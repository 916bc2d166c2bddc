/*
 * Shows one web page full screen, taking its address from the "url" extra that
 * ActivitySub1Speisen.openFlyer puts into the intent. The web view gets built-in zoom, overview
 * mode, medium default zoom, automatic image loading and a black background. A toast appears as
 * loading starts, and the back button finishes the activity.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class ActivitySub1SpeisenFlyer extends Activity {
	
	WebView mWebView;
	private Button mButton_nav_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub1speisen_flyer);
        
        mButton_nav_back = (Button) findViewById(R.id.button_sub1flyer_back);
        mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
		mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
		
        mWebView = (WebView) findViewById(R.id.webView_sk);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    	mWebView.getSettings().setAllowFileAccess(true);
    	
    	mWebView.getSettings().setBuiltInZoomControls(true);
    	
    	// Overview mode zooms out so the whole page width fits on screen when it first loads.
    	mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        
        mWebView.setBackgroundColor(Color.BLACK);
        
        // Link taps are handled inside this web view instead of opening another app.
        mWebView.setWebViewClient(new WebViewClient()
        {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				return false;
			}
        });
        
        // The starting intent must carry extras with a "url" string. getExtras returns null for an
        // intent without extras.
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("url");
        // The toast is shown before loadUrl, so it appears right away even on a slow connection.
        Toast.makeText(getApplicationContext(), "wird geladen...", Toast.LENGTH_LONG).show();
        mWebView.loadUrl(url);
	}
	
	
	// ------------------------------------------------------------------
	class ButtonOnTouchListener implements View.OnTouchListener {
		/**
		 * Pressing overlays about 49% black (alpha 125) on the back button's background. Release
		 * removes the filter. Returning false keeps the click listener working.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			Button mButton_current = (Button) v;
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				Drawable background = mButton_current.getBackground();
				background.setColorFilter( Color.argb(125, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				mButton_current.setBackgroundDrawable(background);				
			}
			if ( event.getAction() == MotionEvent.ACTION_UP ) {
				Drawable background = mButton_current.getBackground();
				background.setColorFilter(null);
				mButton_current.setBackgroundDrawable(background);
			}
			return false;
		}
	}

	
	class BackButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes this screen and returns to the flyer list.
			ActivitySub1SpeisenFlyer.this.finish();
		}		
	}

}

/*
 * Shows the online menu in a web view with JavaScript, DOM storage, wide viewport, overview mode,
 * zoom controls and default caching. onCreate hands all setup to doAllTheThingsToShowTheShit,
 * which sets the layout, wires the back button, configures the web view and then calls setPage.
 * setPage first checks for an active connection and either starts the load or shows an offline
 * toast. Either way the user gets a toast.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class ActivitySub1SpeisenSpeisekarte extends Activity {
	/**
	 * Base address of the menu page. setPage appends a fixed "?v=5" query to it.
	 */
	private static final String SPEISEKARTE_URL = "http://app-backend.example/request/restaurant/speisekarte/android/";
	WebView mWebView;
	private Button mButton_nav_back;
	public static final int MAX_PAGE = 1;
	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        doAllTheThingsToShowTheShit();
	}
	
	
	@Override
	protected void onResume(){
	    super.onResume();
	}
	
	
	/**
	 * The layout must be set before the findViewById calls. The web view must be fully configured
	 * before setPage starts the load, because the settings apply to the loads that come after
	 * them.
	 */
	void doAllTheThingsToShowTheShit() {
		
		setContentView(R.layout.layout_sub1speisen_speisekarte);
        
        mButton_nav_back = (Button) findViewById(R.id.button_sub1speisekarte_back);
        mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
		mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
		
        mWebView = (WebView) findViewById(R.id.webView_sk);
        
        // A plain WebViewClient keeps link navigation inside this view.
        mWebView.setWebViewClient(new WebViewClient());
        
        mWebView.setBackgroundColor(Color.BLACK);
        
        mWebView.getSettings().setLoadsImagesAutomatically(true);
    	mWebView.getSettings().setAllowFileAccess(true);
    	mWebView.getSettings().setBuiltInZoomControls(true);
        
		// The wide viewport honours the page's viewport width. Together with overview mode, a wide
		// page starts zoomed out to fit the screen.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// LOAD_DEFAULT uses the cache as the HTTP cache headers allow and otherwise goes to the
		// network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
		setPage(currentPage);
	}
	
	
	void setPage(int page) {
		// mWebView is set only once the setup method has run. Before that, setPage does nothing.
		if ( mWebView != null ) {
			// When offline, nothing is loaded and only the toast appears, so the web view keeps
			// whatever it showed before.
			if ( isNetworkAvailable() ) {
				mWebView.loadUrl(SPEISEKARTE_URL + "?v=5");
				
				Toast.makeText(this, "Wird geladen...", Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(this, "Keine Internetverbindung", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	
	/**
	 * getActiveNetworkInfo returns null when there is no default network, for example in airplane
	 * mode. In that case the method returns false, as it does when a network exists but is not
	 * connected.
	 */
	private boolean isNetworkAvailable() 
	{
		 ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	     
	     if ( activeNetworkInfo != null && activeNetworkInfo.isConnected() ) {
	    	 return true;
	     }
	     else {
	    	 return false;
	     }
    }
	
	
	
	// ------------------------------------------------------------------
	class ButtonOnTouchListener implements View.OnTouchListener {
		/**
		 * Darkens the back button's background with a 125-alpha black filter while pressed and
		 * clears it on release. Returning false lets the click through.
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
			ActivitySub1SpeisenSpeisekarte.this.finish();
		}		
	}
	
	
	/**
	 * Pressing paints the view opaque white. Release sets #BBFFFFFF, which is white at alpha 0xBB
	 * (187 of 255, about 73%), so the view stays slightly see-through when idle.
	 */
	public class BackNextTouchListener implements View.OnTouchListener {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	int touchAction = event.getAction();
	        switch ( touchAction ) {
	        case MotionEvent.ACTION_DOWN:
	        	v.setBackgroundColor(Color.parseColor("#FFFFFF"));
	        	break;
	        case MotionEvent.ACTION_UP:
	        	v.setBackgroundColor(Color.parseColor("#BBFFFFFF"));
	        	break;
	    	}
	    	return false;
	    }
	}
	
}

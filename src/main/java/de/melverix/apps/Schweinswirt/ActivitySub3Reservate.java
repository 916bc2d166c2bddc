/*
 * Shows the online reservation form in a web view with JavaScript and DOM storage, with cookies
 * accepted and kept in sync. Each page start shows a progress bar and each finish hides it. After
 * every finished page, prefillSpecialInstructionsField runs a script that writes the app's version
 * name into the form's SpecialInstructions field. onResume reloads the form only when the web view
 * has no page.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ActivitySub3Reservate extends Activity {
	/**
	 * The form address uses HTTPS. onCreate and onResume load the same constant.
	 */
	static final String URL_RESERVATE = "https://app-backend.example/request/restaurant/reservate/";
	Button       mButton_nav_back;
    private WebView webViewReservate;
        
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	        
        // createInstance must run before getInstance. startSync plus setAcceptCookie lets cookies
        // set by the form persist across its pages.
        CookieSyncManager.createInstance(this);
    	CookieSyncManager.getInstance().startSync();
    	CookieManager.getInstance().setAcceptCookie(true);
	        
        setContentView(R.layout.layout_sub3reservate);
        
		mButton_nav_back = (Button) findViewById(R.id.button_sub3_back);
		mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
		mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
		
		
	    findViewById(R.id.tabReservateProgressBar).setVisibility(View.VISIBLE);
	    webViewReservate = (WebView) findViewById(R.id.webViewReservate);
	    webViewReservate.setWebViewClient(new ReservateWebViewClient());
        webViewReservate.setBackgroundColor(Color.TRANSPARENT);
	    // The form page depends on JavaScript and DOM storage, and the prefill script below also
	    // needs JavaScript enabled.
	    webViewReservate.getSettings().setJavaScriptEnabled(true);
	    webViewReservate.getSettings().setDomStorageEnabled(true);
	        
	    webViewReservate.loadUrl(URL_RESERVATE); 
		
    }
	
	
	@Override protected void onResume() {
		super.onResume();
		
		// Loads the form only while the web view has no page, so the first start requests it
		// once and a return to this screen keeps anything already entered.
		if (webViewReservate.getUrl() == null) webViewReservate.loadUrl(URL_RESERVATE); 
	}

	
	
	/**
	 * Pressing lays a 125-alpha black filter over the back button's background, and release clears
	 * it. Returning false keeps the click listener working.
	 */
	class ButtonOnTouchListener implements View.OnTouchListener {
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
			// Finishing drops this web view. Reopening the screen loads the form from scratch.
			ActivitySub3Reservate.this.finish();
		}		
	}

	
	/**
	 * Returns the installed package's versionName, or an empty string if the package lookup throws
	 * NameNotFoundException.
	 */
	String appVersionNumberDisplayString() {		
		try {		        
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;		    
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();		        
			return "";
		} 
	}
	
	
	/**
	 * Builds a one-line script that overwrites the field's value. The result callback is null, so
	 * success or failure is not reported back. If the element is missing, the error stays inside
	 * the page's script.
	 */
	void prefillSpecialInstructionsField() {		
		// prefill the special instructions field with the app version
		String specialJavaScriptVariablePutter = "document.getElementById('SpecialInstructions').value='(Android_App" + appVersionNumberDisplayString() + ") - W\u00fcnsche: ';";
		webViewReservate.evaluateJavascript(specialJavaScriptVariablePutter, null);		
	}
	
	
	
	public class ReservateWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {        
        	super.onPageStarted(view, url, favicon);        
        	// Shown again on each navigation, including form submits and redirects, not only on
        	// the first load.
        	findViewById(R.id.tabReservateProgressBar).setVisibility(View.VISIBLE);
    		     
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	System.out.println("-- finished: "+url);        
        	super.onPageFinished(view, url);
        	findViewById(R.id.tabReservateProgressBar).setVisibility(View.INVISIBLE);
        			
        	// Runs after every finished page, so a reload or another form page overwrites whatever
        	// the user typed into that field.
        	prefillSpecialInstructionsField();
        }
        
    }
	
	public class ReservateWebChromeClient extends WebChromeClient {
	}
    
}

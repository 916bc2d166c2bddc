/*
 * Shows the inn's online shop in a WebView with JavaScript enabled, together with a progress bar.
 * onCreate wires the back button, shows the bar and starts the first load, and onResume loads the
 * page again each time the screen comes to the front. ShopWebViewClient shows and hides the bar
 * from the page start and finish callbacks and blanks the view on errors. Links inside the shop
 * stay in the WebView because the client does not override URL loading.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ActivitySub5Shop extends Activity {

	static final String URL_SHOP = "http://appmaker.example/shop/inn/?platform=android";
    private WebView webViewShop;
    
    Button mButton_nav_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub5shop);
        
		// detect touch and no touch of (navigation) buttons
        mButton_nav_back = (Button) findViewById(R.id.button_sub5_back);
        mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
        mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
    	
    	// Shown before the first load, so the bar is already visible before onPageStarted fires.
    	findViewById(R.id.tabShopProgressBar).setVisibility(View.VISIBLE);
        webViewShop = (WebView) findViewById(R.id.webViewShop);
        webViewShop.setWebViewClient(new ShopWebViewClient());
        webViewShop.getSettings().setJavaScriptEnabled(true);
        webViewShop.loadUrl(URL_SHOP);
    }
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Update the shop page
    	
        webViewShop.loadUrl(URL_SHOP);
    }



	/**
	 * Uses the same press tint as the contact screen: half-opaque black while pressed, cleared on
	 * UP or CANCEL. Returning false lets the click through.
	 */
	class ButtonOnTouchListener implements android.view.View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button button = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Drawable d = button.getBackground();
				d.setColorFilter(Color.argb(125, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				button.setBackgroundDrawable(d);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
				Drawable d = button.getBackground();
				d.setColorFilter(null);
				button.setBackgroundDrawable(d);
			}
			return false;
		}
	    
	}
	
	class BackButtonOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
	        finish();
		}
	}

	public class ShopWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
	    	findViewById(R.id.tabShopProgressBar).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	    	// INVISIBLE keeps the bar's layout space, so the WebView does not shift when loading
	    	// ends.
	    	findViewById(R.id.tabShopProgressBar).setVisibility(View.INVISIBLE);
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("about:blank");
        }

	}

}

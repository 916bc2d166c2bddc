/*
 * Sets up a screen with a back button, a menu button and three flyer buttons, plus a web view with
 * JavaScript on and automatic image loading off. Touch listeners restyle a button while it is
 * pressed and return false, so the matching click listener still fires: back finishes, the menu
 * button starts ActivitySub1SpeisenSpeisekarte, and a flyer button starts ActivitySub1SpeisenFlyer
 * with a per-button URL. Reloading is a loop that shares mReloadTimer: ReloadFlyersTask posts to
 * reloadHandler, the handler calls getFlyerInfo, and getFlyerInfo replaces the timer.
 * successWithFlyerLoading swaps the 30-second schedule for a 6-hour one, and each reschedule
 * cancels the previous Timer first.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySub1Speisen extends Activity { 
	Button 					mButton_nav_back;
	Button       			mButton_sk;
	Button       			mButton_flyer1;
	Button       			mButton_flyer2;
	Button       			mButton_flyer3;
	WebView      			mWebViewGetFlyerInfo;
	
	ProgressBar 			mProgressBarFlyers;
	
	Timer 					mReloadTimer;
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread. getFlyerInfo, which changes view visibility, therefore runs there and not on the
	 * Timer's background thread. Any exception it throws is caught and dropped.
	 */
	Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			try { 
				getFlyerInfo(); 
			}
			catch(Exception e) 
			{ 
			}
		}
	};
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sub1speisen);
		
		//schliessen button
		mButton_nav_back = (Button) findViewById(R.id.button_sub1_back);
		// Returning false from the touch listener leaves the event unconsumed, so the click
		// listener below still gets the tap.
		mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
		mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
		
		mWebViewGetFlyerInfo = (WebView) findViewById(R.id.webView_get_flyer_info);
		mWebViewGetFlyerInfo.getSettings().setJavaScriptEnabled(true);
		mWebViewGetFlyerInfo.getSettings().setLoadsImagesAutomatically(false);
		mWebViewGetFlyerInfo.setWebViewClient(new WebViewGetFlyerInfoClient());
		mWebViewGetFlyerInfo.setWebChromeClient(new WebViewGetFlyerChromeClient());
		
		mProgressBarFlyers = ((ProgressBar) findViewById(R.id.progressBarFlyers));
		
		mButton_sk     = (Button) findViewById(R.id.button_sk);
		mButton_sk.setOnTouchListener(new ButtonSkTouchListener());
		mButton_sk.setOnClickListener(new ButtonSkClickListener());
		
		mButton_flyer1 = (Button) findViewById(R.id.button_flyer1);
		mButton_flyer2 = (Button) findViewById(R.id.button_flyer2);
		mButton_flyer3 = (Button) findViewById(R.id.button_flyer3);
		
		mButton_flyer1.setOnTouchListener(new ButtonFlyerTouchListener());
		mButton_flyer2.setOnTouchListener(new ButtonFlyerTouchListener());
		mButton_flyer3.setOnTouchListener(new ButtonFlyerTouchListener());
		
		mButton_flyer1.setOnClickListener(new ButtonFlyerClickListener());
		mButton_flyer2.setOnClickListener(new ButtonFlyerClickListener());
		mButton_flyer3.setOnClickListener(new ButtonFlyerClickListener());
		
		// The screen starts with the flyer buttons visible and the progress bar hidden. No flyer
		// load or reload timer is started here.
		showFlyerButtons();
	}
	
	
	/**
	 * Inverse of showFlyerButtons. The three buttons and the progress bar are always toggled
	 * together, so only one of the two is ever on screen.
	 */
	private void hideFlyerButtons() {
		mButton_flyer1.setVisibility(View.INVISIBLE);
		mButton_flyer2.setVisibility(View.INVISIBLE);
		mButton_flyer3.setVisibility(View.INVISIBLE);
		mProgressBarFlyers.setVisibility(View.VISIBLE);
	}
	
	private void showFlyerButtons() {
		mButton_flyer1.setVisibility(View.VISIBLE);
		mButton_flyer2.setVisibility(View.VISIBLE);
		mButton_flyer3.setVisibility(View.VISIBLE);
		mProgressBarFlyers.setVisibility(View.INVISIBLE);
	}
	
	
	
	/**
	 * Shows the buttons again and replaces any running reload loop with a slow one.
	 */
	private void successWithFlyerLoading()
	{
		// make buttons visible now
		showFlyerButtons();
		
		// reset reload timer
		if ( mReloadTimer != null ) {
			// A cancelled Timer cannot take new tasks, so a fresh Timer is made after cancelling.
			// Without the cancel, the old timer's thread would keep firing alongside the new one.
			mReloadTimer.cancel();
		}
		mReloadTimer = new Timer(); 
		// 21600 * 1000 = 21,600,000 ms, which is 6 hours, used as both the first delay and the
		// period. The product still fits in an int.
		mReloadTimer.schedule(new ReloadFlyersTask(), 21600 * 1000, 21600 * 1000);
	}
	
	
	/**
	 * Hides the buttons and arms a 30-second timer. Each firing comes back into this method
	 * through reloadHandler, which cancels and re-arms the timer. The loop keeps repeating until
	 * successWithFlyerLoading replaces it.
	 */
	public void getFlyerInfo() {
		
		// make buttons invisible
		hideFlyerButtons();
					
		// reload timer
		if ( mReloadTimer != null ) {
			mReloadTimer.cancel();
		}
		mReloadTimer = new Timer(); 
		// 30 * 1000 = 30,000 ms, used as both the first delay and the period.
		mReloadTimer.schedule(new ReloadFlyersTask(), 30 * 1000, 30 * 1000);
	}
	
	 
	/**
	 * Passes the address under the key "url", the key ActivitySub1SpeisenFlyer reads in its
	 * onCreate.
	 */
	private void openFlyer(String pFlyerUrl) {
		System.out.println("flyer button click");
		
		Bundle bundle = new Bundle();
		bundle.putString("url", pFlyerUrl);
		
		Intent i = new Intent(getApplicationContext(), ActivitySub1SpeisenFlyer.class);
		i.putExtras(bundle);
		startActivityForResult(i, 0);
	}
	
	
	private void getFlyerURL(String p1, String p2) {
		
	}

	
	
	// ------------------------------------------------------------------
	class ButtonOnTouchListener implements View.OnTouchListener {
		/**
		 * Darkens the pressed button's own background with a filter and clears the filter on
		 * release. The button's drawable is kept, unlike the flyer and menu listeners, which swap
		 * drawables.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {			
			Button mButton_current = (Button) v;
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				Drawable background = mButton_current.getBackground();
				// Alpha 125 of 255 lays about 49% black over the background. SRC_ATOP tints only
				// pixels that are already opaque, so transparent corners stay transparent.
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
			ActivitySub1Speisen.this.finish();
		}		
	}
	
	
	
	
	
	
	// ------------------------------------------------------------------
	public class WebViewGetFlyerInfoClient extends WebViewClient
	{
		/**
		 * Setting any WebViewClient makes the web view handle navigation itself instead of passing
		 * URLs to another app.
		 */
		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}	
	}
	
	public class WebViewGetFlyerChromeClient extends WebChromeClient {
		/**
		 * Page titles are received and ignored.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	}
	
	
	// ------------------------------------------------------------------
	class ButtonSkTouchListener implements View.OnTouchListener {		
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	// Pressing shows the highlight drawable with white text. Release restores the normal
	    	// drawable and the normal text colour.
	    	int touchAction = event.getAction();
	    	switch ( touchAction ) {
	        case MotionEvent.ACTION_DOWN:
	        	mButton_sk.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_sk_highlight));
	        	mButton_sk.setTextColor(Color.WHITE);
	        	break;
	        case MotionEvent.ACTION_UP:
	        	mButton_sk.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_sk_normal));
	        	mButton_sk.setTextColor(Color.parseColor("#003377"));
	        	break;
	    	}
	    	return false;
	    }
	}
	
	public class ButtonSkClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Opens the menu screen with no extras.
			Intent i = new Intent(getApplicationContext(), ActivitySub1SpeisenSpeisekarte.class);
			startActivity(i);
		}
	}
	
	
	
	/**
	 * Works on whichever flyer button was touched, passed in as v, so one class serves all three
	 * buttons.
	 */
	class ButtonFlyerTouchListener implements View.OnTouchListener {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        Button mButton_current = (Button) v;
	    	int touchAction = event.getAction();
	        switch ( touchAction ) {
	        case MotionEvent.ACTION_DOWN:
	        	mButton_current.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_flyer_highlight));
	        	mButton_current.setTextColor(Color.WHITE);
	        	break;
	        case MotionEvent.ACTION_UP:
	        	mButton_current.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_flyer_normal));
	        	mButton_current.setTextColor(Color.parseColor("#773300"));
	        	break;
	    	}
	    	return false;
	    }
	} 
	
	public class ButtonFlyerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if ( v instanceof Button )
			{
				int id = v.getId();
				// Maps the view id to a flyer number: button_flyer1 gives 1, button_flyer2 gives
				// 2, and any other id gives 3. For example, tapping button_flyer2 opens the page
				// named flyer2.php.
				int flyerNumber = (id == R.id.button_flyer1) ? 1 : (id == R.id.button_flyer2) ? 2 : 3;
				openFlyer("http://studio.example/request/restaurant/flyer/flyer" + flyerNumber + ".php");
			}
			
		}
	}	
	
	
	
	/**
	 * run() executes on the Timer's thread. It only posts an empty message, so all view work
	 * happens on the handler's thread.
	 */
	class ReloadFlyersTask extends TimerTask {       
		@Override
		public void run() {
			reloadHandler.sendEmptyMessage(0);
		}
	}
	
	
	
}

/*
 * Shows the inn's contact screen. Buttons pass a phone number, the website, a map query and social
 * links to other apps through intents, and a WebView shows an opening-hours image that links to
 * the website. onCreate finds the views and attaches the listeners, and onStart rebuilds the small
 * HTML page each time the screen becomes visible. The shared touch listener only darkens and
 * restores a button's background, leaving the action to the click listener. Links tapped in the
 * WebView go through CustomWebViewClient, which sends http addresses to an external app.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ActivitySub4Contact extends Activity {

    private static final String URL_IMAGE_OPENING_HOURS = "http://appmaker.example/request/inn/opening_hours/";
    private static final String URL_FACEBOOK = "http://appmaker.example/request/inn/facebook/";
    private static final String URL_TWITTER = "http://appmaker.example/request/inn/twitter/";
    private static final String URL_WEBSITE = "http://www.inn.example/?noappredirect=true";
    private static final String URL_MAPS = "http://maps.google.com/maps?q=Example Inn, Exampletown";
	private static final String PHONE_NUMBER = "+495550100";

    Button mButtonPhone;
    Button mButtonWebsite;
    Button mButtonMaps;
    Button mButtonFacebook;
    Button mButtonTwitter;
    Button mButton_nav_back;
    WebView mWebviewOpeningHours;
    
    
    boolean buttonMovedDown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub4contact);
        
		// detect touch and no touch of (navigation) buttons
        mButton_nav_back = (Button) findViewById(R.id.button_sub4_back);
        // Both listeners are needed: the touch listener returns false, so the click still reaches
        // BackButtonOnClickListener after the tint.
        mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
        mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
    	
        mButtonPhone = (Button) findViewById(R.id.t4ButtonPhone);
        mButtonPhone.setOnClickListener(new ButtonPhoneListener());
        mButtonWebsite = (Button) findViewById(R.id.t4ButtonShowWeb);
        mButtonWebsite.setOnClickListener(new ButtonWebsiteListener());
        mButtonMaps = (Button) findViewById(R.id.t4ButtonShowMap);
        mButtonMaps.setOnClickListener(new ButtonMapsListener());
        
        mButtonTwitter = (Button) findViewById(R.id.buttonTwitter);
		mButtonTwitter.setOnTouchListener(new ButtonOnTouchListener());
		// onClick-Listener for the Twitter button
		mButtonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Any failure, for example when no app can view the link, is only printed and the
				// screen stays open.
				try {
	    	 		Intent intent = new Intent(Intent.ACTION_VIEW);
	 	 			intent.setData(Uri.parse(URL_TWITTER));
	 	 		 	startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
        });

        mButtonFacebook = (Button) findViewById(R.id.buttonFacebook);
		mButtonFacebook.setOnTouchListener(new ButtonOnTouchListener());
		// onClick-Listener for the Facebook button
		mButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				try {
	    	 		Intent intent = new Intent(Intent.ACTION_VIEW);
	 	 			intent.setData(Uri.parse(URL_FACEBOOK));
	 	 		 	startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
        });

        mWebviewOpeningHours = (WebView) findViewById(R.id.t4WebviewOpeningHours);
		// Sends taps on the opening-hours link through CustomWebViewClient, so the website opens
		// outside this small view.
		mWebviewOpeningHours.setWebViewClient(new CustomWebViewClient());
        // Transparent, so the layout background shows behind the image.
        mWebviewOpeningHours.setBackgroundColor(Color.TRANSPARENT);

    }
    

    
    
	@Override
	protected void onStart() {
		super.onStart();
		
		// Display current opening hours
        mWebviewOpeningHours.setBackgroundColor(Color.TRANSPARENT);
        mWebviewOpeningHours.getSettings().setDefaultTextEncodingName("utf-8");
        // Runs on every onStart, so the image is fetched again whenever the screen returns. The
        // image is wrapped in a link to URL_WEBSITE, so a tap reaches shouldOverrideUrlLoading.
        // The null encoding argument means the data is not treated as base64.
        mWebviewOpeningHours.loadData("<html><body style='background:transparent; text-align:center;'>" +
        		"<a href='" + URL_WEBSITE + "'><img src='" + URL_IMAGE_OPENING_HOURS + "' style='width:80%; border:none;' alt='Aktuelle &Ouml;ffnungszeiten auf der Homepage' /></a>" +
        		"</body></html>", "text/html; charset=utf-8", null);
        mWebviewOpeningHours.setBackgroundColor(Color.TRANSPARENT);
        
	}

	/**
	 * Gives pressed feedback. ACTION_DOWN draws black at alpha 125 of 255 with SRC_ATOP, so only
	 * the background's drawn pixels darken. UP or CANCEL clears the filter so an interrupted press
	 * does not stay dark.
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

    public class ButtonPhoneListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	try {
        		// ACTION_CALL starts the call directly instead of opening the dialer. If the app
        		// may not place calls, the exception is caught and only printed.
        		startActivity(new Intent(Intent.ACTION_CALL, Uri
        				.parse("tel:" + PHONE_NUMBER)));
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }

    }
    
    public class ButtonWebsiteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	try {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse(URL_WEBSITE));
        		startActivity(intent);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }

    }
    
    public class ButtonMapsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	try {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse(URL_MAPS));
        		startActivity(intent);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }

    }

	public class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only URLs starting with http, which includes https, go to an external viewer, and
			// returning true keeps the WebView from loading them. Any other scheme returns false
			// and loads inline.
			if(url!=null && url.startsWith("http")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			return false;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	 super.onReceivedError(view, errorCode, description, failingUrl);
             // Replaces a failed load, such as an unreachable image host, with a blank page so no
             // error page fills the small view.
             view.loadUrl("about:blank");
        }

	}

}

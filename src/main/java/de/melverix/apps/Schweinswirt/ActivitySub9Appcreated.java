/*
 * Shows an info screen with a back button and one button that opens the app maker's website in an
 * external app. onCreate inflates the layout and attaches listeners to only these two buttons. The
 * back button gets the shared press tint, and its click finishes the activity.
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
import android.widget.Button;

public class ActivitySub9Appcreated extends Activity {

    private static final String URL_WEBSITE = "http://appmaker.example";

    Button mButtonPhone;
    Button mButtonMaps;
    Button mButtonFacebook;
    Button mButtonTwitter;
    Button mButtonWebsite;
    Button mButton_nav_back;
    
    
    boolean buttonMovedDown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub9appcreated);
        
		// detect touch and no touch of (navigation) buttons
        mButton_nav_back = (Button) findViewById(R.id.button_sub9_back);
        // The touch listener returns false, so BackButtonOnClickListener still gets the click
        // after the tint is applied.
        mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
        mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
    	
        mButtonWebsite = (Button) findViewById(R.id.t9ButtonWeb);
        mButtonWebsite.setOnClickListener(new ButtonWebsiteListener());

    }
    

    
    
	/**
	 * Tints the button while it is pressed: black at alpha 125 with SRC_ATOP darkens only the
	 * drawn pixels of the background. The tint is removed on UP or CANCEL.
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

    
    public class ButtonWebsiteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	// If no app can view the URL, startActivity throws, and the exception is only printed,
        	// leaving this screen open.
        	try {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse(URL_WEBSITE));
        		startActivity(intent);
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }

    }
    
    

}

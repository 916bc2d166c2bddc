/*
 * Shows a news page in a web view and clears the app notification with id 1 when opened. A
 * progress bar stays visible until a page finishes loading. After the first finished page, links
 * that start with "http" open in an outside app through ACTION_VIEW. A Timer fires every 30
 * minutes and posts to reloadHandler, which reloads the web view on the main thread. onDestroy
 * cancels that timer. A load error replaces the page with about:blank.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySub2News extends Activity { 
	/**
	 * cancel removes only a notification this app posted with this same id.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Stays false until the first onPageFinished. While false, shouldOverrideUrlLoading lets every
	 * URL load in place, so redirects during the first load stay inside the view.
	 */
	private boolean initialPageFinished;
	Button       mButton_nav_back;
	
	Timer mReloadTimer;
	
	/**
	 * Bound to the main thread that constructs the activity. WebView methods must run on that
	 * thread, so the Timer thread posts here instead of calling reload itself. Exceptions during
	 * reload are dropped.
	 */
	Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			try { 
				if ( webViewNews != null )
				{ 
					webViewNews.reload();
				}
			}
			catch(Exception e) 
			{ 
			}
		}
	};
	
	
    private WebView webViewNews;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub2news);
                
		mButton_nav_back = (Button) findViewById(R.id.button_sub2_back);
		mButton_nav_back.setOnTouchListener(new ButtonOnTouchListener());
		mButton_nav_back.setOnClickListener(new BackButtonOnClickListener());
		
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the news screen removes that notification from the status bar.
        notificationManager.cancel(NOTIFICATION_ID);
        
	        findViewById(R.id.tabNewsProgressBar).setVisibility(View.VISIBLE);
	        webViewNews = ((WebView) findViewById(R.id.webViewNews));
	        webViewNews.setWebViewClient(new NewsWebViewClient());
	        // Reset before loadUrl, so the load's own redirects are not sent to an outside app.
	        initialPageFinished = false;
	        webViewNews.loadUrl("http://news-backend.example/request/restaurant/aktuell/android/");
	        // A transparent background lets the layout behind show through where the page has no
	        // background.
	        webViewNews.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	      
	    
	       
			if ( mReloadTimer != null ) {
				mReloadTimer.cancel();
			}
			mReloadTimer = new Timer(); 
			// 1800 * 1000 = 1,800,000 ms, which is 30 minutes, used as both the first delay and
			// the period.
			mReloadTimer.schedule(new ReloadTask(), 1800 * 1000, 1800 * 1000);
	        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer's background thread, so it no longer posts reloads after the activity is
		// gone.
		mReloadTimer.cancel();
	}

	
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
			ActivitySub2News.this.finish();
		}		
	}

	
	
	

    public class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
                // Runs after every finished page, including timed reloads. Nothing shows the bar
                // again, so it is hidden from the first finish onward.
                findViewById(R.id.tabNewsProgressBar).setVisibility(View.INVISIBLE);
                initialPageFinished = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: before the first finish, an "https" link returns false and loads in place.
            // After it, the same link goes to an outside app and true stops the web view. A URL
            // not starting with "http", such as "mailto:", always stays here.
            if ((initialPageFinished) && (url != null) && (url.startsWith("http"))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view,errorCode,description,failingUrl);
            // Replaces the web view's built-in error page with an empty page.
            view.loadUrl("about:blank"); 
        }
    }
    
    
    
    class ReloadTask extends TimerTask {       
		@Override
		public void run() {
			reloadHandler.sendEmptyMessage(0);
		}
	}
    
}

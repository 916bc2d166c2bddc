package de.melverix.apps.Schweinswirt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityMainMenu extends Activity {

    private static final String TAG = "ContentValues";

    /**
     * Both stay empty until sendRegistrationToServer runs, and the upload thread started there
     * reads them after they are set.
     */
    private String deviceId = "";
    private String regId = "";

    private Button tileButtonSpeisen;
    private Button tileButtonNews;
    private Button tileButtonReservate;
    private Button tileButtonContact;
    private Button tileButtonShop;
    private Button tileButtonAppcreated;

    private Button buttonFlyerThumb1;
    private Button buttonFlyerThumb2;
    private Button buttonFlyerThumb3;

    /**
     * Created in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate having
     * reached the point where the timer is assigned.
     */
    private Timer mReloadTimer;

    /**
     * Opened through ACTION_VIEW, so the page is shown by whatever app handles http links rather
     * than inside this app.
     */
    private static final String SPEISEKARTE_URL = "http://studio.example/request/restaurant/speisekarte/android2021/";

    /**
     * Only assigned when the ringer is in normal mode; the completion listener releases it once
     * playback ends.
     */
    private MediaPlayer mMediaPlayer; // grunzen sound

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // playSound touches no views, so calling it before setContentView works.
        playSound();

        this.setContentView(R.layout.layout_mainmenu);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMainMenu);
        // The length is in pixels, and the fade only shows because vertical fading edges are
        // switched on just after.
        scrollView.setFadingEdgeLength(270);
        scrollView.setVerticalFadingEdgeEnabled(true);

        try {
            String appVersion = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;

            // year
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            String year = formatter.format(new Date());

            String versionLabel = "v" + appVersion + " | Copyright 2011-"+year;

            TextView textCopyright = (TextView) findViewById(R.id.textview_copyright);
            textCopyright.setText(versionLabel);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        tileButtonSpeisen = (Button) findViewById(R.id.tilebutton_speisen);
        tileButtonSpeisen.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // The darkening set here stays until onResume clears it when the user comes
                    // back to this screen.
                    setButtonHighlighted(v);

                    // If no app can handle the link, startActivity throws
                    // ActivityNotFoundException, and nothing here catches it.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SPEISEKARTE_URL));
                    startActivity(myIntent);
                }
            }
        );

        tileButtonNews = (Button) findViewById(R.id.tilebutton_news);
        tileButtonNews.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonHighlighted(v);

                    // An explicit class target; the other tiles below follow the same pattern with
                    // their own sub-screens.
                    Intent activity = new Intent();
                    activity.setClass(ActivityMainMenu.this, ActivitySub2News.class);

                    startActivity(activity);
                }
            }
        );

        tileButtonReservate = (Button) findViewById(R.id.tilebutton_reservate);
        tileButtonReservate.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonHighlighted(v);

                    Intent activity = new Intent();
                    activity.setClass(ActivityMainMenu.this, ActivitySub3Reservate.class);

                    startActivity(activity);
                }
            }
        );

        tileButtonContact = (Button) findViewById(R.id.tilebutton_contact);
        tileButtonContact.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonHighlighted(v);

                    Intent activity = new Intent();
                    activity.setClass(ActivityMainMenu.this, ActivitySub4Contact.class);

                    startActivity(activity);
                }
            }
        );

        tileButtonShop = (Button) findViewById(R.id.tilebutton_shop);
        tileButtonShop.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonHighlighted(v);

                    Intent activity = new Intent();
                    activity.setClass(ActivityMainMenu.this, ActivitySub5Shop.class);

                    startActivity(activity);
                }
            }
        );

        tileButtonAppcreated = (Button) findViewById(R.id.tilebutton_appcreated);
        tileButtonAppcreated.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonHighlighted(v);

                    Intent activity = new Intent();
                    activity.setClass(ActivityMainMenu.this, ActivitySub9Appcreated.class);

                    startActivity(activity);
                }
            }
        );

        // No listeners are set on these yet; they are attached by activateFlyerButtons only after
        // a FlyerLoader has finished, so taps before that do nothing.
        buttonFlyerThumb1 = (Button) findViewById(R.id.button_flyerthumb1);
        buttonFlyerThumb2 = (Button) findViewById(R.id.button_flyerthumb2);
        buttonFlyerThumb3 = (Button) findViewById(R.id.button_flyerthumb3);

        this.registerForPush();

        // start timer to reload flyers some times
        if (mReloadTimer != null) {
            mReloadTimer.cancel();
        }

        mReloadTimer = new Timer();

        // 1800000 ms is 1800 seconds; with a 100 ms first delay, the flyers load almost at once
        // and then every thirty minutes.
        int period = 1800000; // = 1800 Sek = 30 Minuten
        mReloadTimer.schedule(new ReloadFlyersTask(), 100, period);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only future runs are stopped; a FlyerLoader already started still finishes and updates
        // the buttons.
        mReloadTimer.cancel();
    }

    /**
     * Called from each onPostExecute, so every reload replaces these listeners with fresh
     * instances. The touch listener returns false, so the click listener still fires.
     */
    private void activateFlyerButtons() {
        buttonFlyerThumb1.setOnTouchListener(new ButtonOnTouchListener());
        buttonFlyerThumb2.setOnTouchListener(new ButtonOnTouchListener());
        buttonFlyerThumb3.setOnTouchListener(new ButtonOnTouchListener());

        buttonFlyerThumb1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFlyer("http://studio.example/request/restaurant/flyer/flyer1.php");
            }
        });

        buttonFlyerThumb2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFlyer("http://studio.example/request/restaurant/flyer/flyer2.php");
            }
        });

        buttonFlyerThumb3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFlyer("http://studio.example/request/restaurant/flyer/flyer3.php");
            }
        });
    }

    /**
     * The target activity receives the page address in its extras under the key "url".
     */
    private void openFlyer(String flyerUrl) {
        System.out.println("flyer button click");

        Bundle bundle = new Bundle();
        bundle.putString("url", flyerUrl);

        Intent i = new Intent(getApplicationContext(), ActivitySub1SpeisenFlyer.class);
        i.putExtras(bundle);
        startActivityForResult(i, 0);
    }

    /**
     * run executes on the Timer's thread, which must not touch views or start an AsyncTask, so it
     * only posts message 0 to reloadHandler.
     */
    class ReloadFlyersTask
            extends TimerTask
    {
        public void run() {
            reloadHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Built during construction on the main thread, so the no-argument Handler delivers messages
     * on that thread, where FlyerLoader may be started.
     */
    Handler reloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The three null arguments are ignored by doInBackground; any exception from
                // starting the task is swallowed.
                new FlyerLoader().execute(null, null, null);
            }
            catch (Exception e) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the darkening that setButtonHighlighted applied before the sub-screen opened.
        if (tileButtonSpeisen != null)  setButtonNormal(tileButtonSpeisen);
        if (tileButtonNews != null)     setButtonNormal(tileButtonNews);
        if (tileButtonReservate != null) setButtonNormal(tileButtonReservate);
        if (tileButtonContact != null)  setButtonNormal(tileButtonContact);
        if (tileButtonShop != null) setButtonNormal(tileButtonShop);
        if (tileButtonAppcreated != null)   setButtonNormal(tileButtonAppcreated);
    }

    /**
     * SRC_ATOP with alpha 125 out of 255 lays about 49 percent black over the drawable's opaque
     * pixels only, so transparent areas stay clear.
     */
    void setButtonHighlighted(View v) {
        Drawable buttonBg = v.getBackground();
        buttonBg.setColorFilter(Color.argb(125, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        v.setBackgroundDrawable(buttonBg);
    }

    /**
     * Passing null removes the filter, restoring the drawable's own colours.
     */
    void setButtonNormal(View v) {
        Drawable buttonBg = v.getBackground();
        buttonBg.setColorFilter(null);
        v.setBackgroundDrawable(buttonBg);
    }

    class ButtonOnTouchListener
            implements View.OnTouchListener
    {
        /**
         * Darkens on ACTION_DOWN and restores on ACTION_UP or ACTION_CANCEL, leaving it unchanged
         * while the finger moves; returning false lets the view's own handling and click still
         * run.
         */
        public boolean onTouch(View v, MotionEvent event) {

            Button button = (Button) v;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable buttonBg = button.getBackground();
                buttonBg.setColorFilter(Color.argb(125, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                button.setBackgroundDrawable(buttonBg);
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Drawable buttonBg = button.getBackground();
                buttonBg.setColorFilter(null);
                button.setBackgroundDrawable(buttonBg);
            }

            return false;
        }
    }

    public void playSound() {
        try {
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // Silent and vibrate modes skip the sound entirely.
            boolean hasNormalMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
            if (hasNormalMode) {
                // If create fails it returns null, and the following call then throws into the
                // catch below, which only prints the trace.
                mMediaPlayer = MediaPlayer.create(this, R.raw.grunzen);
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The drawable fields are written by doInBackground on a worker thread and read by
     * onPostExecute on the UI thread; AsyncTask makes those writes visible there. Each run is a
     * new instance, so all three start null.
     */
    class FlyerLoader extends AsyncTask<Object, Object, Object> {

        Drawable drawable1;
        Drawable drawable2;
        Drawable drawable3;

        /**
         * A new client is made per call; the returned content stream belongs to the caller, who
         * must close it.
         */
        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent();
        }

        private Drawable getDrawableFromURL(String urlString) throws MalformedURLException, IOException {
            InputStream content = fetch(urlString);
            try {
                // createFromStream returns null when the bytes cannot be decoded as an image;
                // "src" is only the source name it records.
                return Drawable.createFromStream(content, "src");
            } finally {
                // closing the content hands the connection back to the client
                content.close();
            }
        }

        protected Object doInBackground(Object... vals) {

            // The downloads run in order inside one try: if the second one throws, the third is
            // skipped, drawable1 keeps its image and the other two stay null.
            try {
                drawable1 = getDrawableFromURL("http://studio.example/request/restaurant/flyer/flyer1small.php");
                drawable2 = getDrawableFromURL("http://studio.example/request/restaurant/flyer/flyer2small.php");
                drawable3 = getDrawableFromURL("http://studio.example/request/restaurant/flyer/flyer3small.php");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A null drawable leaves the button's current background, whether from the layout or
            // an earlier load.
            if (drawable1 != null) {
                buttonFlyerThumb1.setBackgroundDrawable(drawable1);
            }

            if (drawable2 != null) {
                buttonFlyerThumb2.setBackgroundDrawable(drawable2);
            }

            if (drawable3 != null) {
                buttonFlyerThumb3.setBackgroundDrawable(drawable3);
            }

            // Runs even when all downloads failed, so the buttons become clickable with their old
            // backgrounds.
            activateFlyerButtons();
        }
    }

    void registerForPush() {
        Log.d(TAG, "+++ registerForPush() - START");

        // The token is fetched asynchronously; without an executor the listener runs on the main
        // thread.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // On failure nothing is sent; the next onCreate calls registerForPush again.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "+++ Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Log
                    Log.d(TAG, "+++ Push registration token received");

                    // let's start async thread for processing token by our backend
                    sendRegistrationToServer(token);
                }
            });
    }

    protected void sendRegistrationToServer(String token) {
        System.out.println("++++++++++++++++++++++++++++++++++++ push firebase reg");

        // The token's String.hashCode as decimal text, possibly with a minus sign; the same token
        // always gives the same id.
        deviceId = "" + token.hashCode();
        regId = token;

        Log.d(TAG, "++++ regId received");
        Log.d(TAG, "++++ device id: "+ deviceId);

        // Do network action in this function
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each value is UTF-8 URL-encoded, so characters such as ':' become %3A and
                    // cannot break the query string.
                    String pushUrl = "https://ssl.studio.example/request/_push_add_token/google/?uid=restaurant&regid="+ URLEncoder.encode(regId, "utf-8") +"&deviceid="+ URLEncoder.encode(deviceId, "utf-8");

                    URL url = new URL(pushUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.connect();

                        // getInputStream sends the request and waits for the reply, and it throws
                        // for HTTP error statuses, so the success log below follows only a
                        // non-error response.
                        new BufferedInputStream(urlConnection.getInputStream());

                    } finally {
                        // Disconnecting in finally releases the connection even when reading the
                        // reply throws.
                        urlConnection.disconnect();
                    }
                    Log.d(TAG, "++++ token sent to server");
                }
                catch (Exception e) {
                    // Any failure, including encoding or HTTP errors, is only printed and logged;
                    // the token is not sent again here.
                    e.printStackTrace();

                    Log.e(TAG, "++++ "+ e.getMessage());
                }
            }
        }).start();
    }
}

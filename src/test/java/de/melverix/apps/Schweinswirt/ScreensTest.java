/*
 * Checks each sub-screen under Robolectric without a network. WebView screens are checked through
 * ShadowWebView: the URL loaded, how the WebViewClient routes links, progress bars hiding when a
 * page finishes, and load errors replaced by about:blank. Button screens are checked by the
 * intents they start. The helpers call the client's callbacks directly, because the shadowed
 * WebView loads nothing itself. assertCancelled is shared with MainMenuTest to check that reload
 * timers stop with their screen.
 */
package de.melverix.apps.Schweinswirt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Gives null if the click started no activity.
     */
    private static Intent clickAndGetStarted(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Arguments are the expected action, then the expected data string, then the intent under
     * test.
     */
    private static void assertOpens(String action, String uri, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static ShadowWebView web(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId));
    }

    /**
     * The shadow WebView never fires onPageFinished itself, so it is called here with the last
     * loaded URL, as if that page had just finished.
     */
    private static void finishPage(Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    private static void assertErrorShowsBlankPage(Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        // The error code, description and failing URL are arbitrary; the client must react by
        // loading about:blank, which the shadow records as the last loaded URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://x.example/");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled; a live timer
        // would run the empty task at once, and assertThrows would then fail.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0));
    }

    @Test
    public void newsLoadsDismissesThePushNotificationAndSendsLinksOutOnlyAfterTheFirstPage() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so that the news screen can be seen clearing it.
        notifications.notify(1, new Notification());
        ActivityController<ActivitySub2News> controller = Robolectric.buildActivity(ActivitySub2News.class).setup();
        ActivitySub2News news = controller.get();
        // Every notification must be gone, not only id 1.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        WebView webView = news.findViewById(R.id.webViewNews);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("http://news-backend.example/request/restaurant/aktuell/android/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, news.findViewById(R.id.tabNewsProgressBar).getVisibility());
        // Before the first page finishes, false lets the WebView follow the link itself, and no
        // activity may be started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://news-backend.example/redirected/"));
        assertNull(shadowOf(news).getNextStartedActivity());

        finishPage(news, R.id.webViewNews);
        assertEquals(View.INVISIBLE, news.findViewById(R.id.tabNewsProgressBar).getVisibility());
        // After the first page, true means the app has taken the link and started an ACTION_VIEW
        // for it instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.inn.example/event"));
        assertOpens(Intent.ACTION_VIEW, "http://www.inn.example/event", shadowOf(news).getNextStartedActivity());

        assertErrorShowsBlankPage(news, R.id.webViewNews);
        news.findViewById(R.id.button_sub2_back).performClick();
        assertTrue(news.isFinishing());
        // The back button only finishes the screen; destroy is what must cancel the reload timer,
        // which the test reads directly since it shares the package.
        controller.destroy();
        assertCancelled(news.mReloadTimer);
    }

    @Test
    public void reservationLoadsTheFormOnceOverHttpsAndPrefillsTheAppVersionInPlace() {
        ActivityController<ActivitySub3Reservate> controller = Robolectric.buildActivity(ActivitySub3Reservate.class).setup();
        ShadowWebView webView = web(controller.get(), R.id.webViewReservate);
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals("https://app-backend.example/request/restaurant/reservate/", webView.getLastLoadedUrl());

        finishPage(controller.get(), R.id.webViewReservate);
        // Finishing the page does not reload it: the last URL is still the form.
        assertEquals("https://app-backend.example/request/restaurant/reservate/", webView.getLastLoadedUrl());
        // The app version is written into the SpecialInstructions field by JavaScript, in the
        // loaded page.
        assertEquals("document.getElementById('SpecialInstructions').value='(Android_App6.5.6) - W\u00fcnsche: ';",
                webView.getLastEvaluatedJavascript());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.tabReservateProgressBar).getVisibility());

        // returning to the screen keeps the form and what was entered in it
        ((WebView) controller.get().findViewById(R.id.webViewReservate)).loadUrl("https://app-backend.example/request/restaurant/reservate/?step=2");
        // The load above stands for the user moving on in the form; after pause and resume the
        // last URL must still be step 2, so resuming does not reload the form, unlike the shop.
        controller.pause().resume();
        assertEquals("https://app-backend.example/request/restaurant/reservate/?step=2", webView.getLastLoadedUrl());
    }

    @Test
    public void contactButtonsHandOnTheirTargetsAndOpeningHoursShowTheirLink() {
        ActivitySub4Contact contact = Robolectric.buildActivity(ActivitySub4Contact.class).setup().get();
        assertOpens(Intent.ACTION_CALL, "tel:+495550100", clickAndGetStarted(contact, R.id.t4ButtonPhone));
        assertOpens(Intent.ACTION_VIEW, "http://www.inn.example/?noappredirect=true", clickAndGetStarted(contact, R.id.t4ButtonShowWeb));
        // The map query is compared as the raw data string, spaces included.
        assertOpens(Intent.ACTION_VIEW, "http://maps.google.com/maps?q=Example Inn, Exampletown", clickAndGetStarted(contact, R.id.t4ButtonShowMap));
        assertOpens(Intent.ACTION_VIEW, "http://appmaker.example/request/inn/facebook/", clickAndGetStarted(contact, R.id.buttonFacebook));
        assertOpens(Intent.ACTION_VIEW, "http://appmaker.example/request/inn/twitter/", clickAndGetStarted(contact, R.id.buttonTwitter));

        WebView openingHours = contact.findViewById(R.id.t4WebviewOpeningHours);
        // The opening hours come as HTML handed to loadData, embedding an image from the backend,
        // not as a loaded URL.
        assertTrue(shadowOf(openingHours).getLastLoadData().data.contains("<img src='http://appmaker.example/request/inn/opening_hours/'"));
        // A link tapped in the opening hours must be handed to a browser, which the next line
        // checks.
        assertTrue(shadowOf(openingHours).getWebViewClient().shouldOverrideUrlLoading(openingHours, "http://www.inn.example/?noappredirect=true"));
        assertOpens(Intent.ACTION_VIEW, "http://www.inn.example/?noappredirect=true", shadowOf(contact).getNextStartedActivity());
        assertErrorShowsBlankPage(contact, R.id.t4WebviewOpeningHours);
    }

    @Test
    public void shopLoadsOnEveryResumeWithTheProgressBarUntilThePageFinishes() {
        ActivityController<ActivitySub5Shop> controller = Robolectric.buildActivity(ActivitySub5Shop.class).setup();
        ActivitySub5Shop shop = controller.get();
        ShadowWebView webView = web(shop, R.id.webViewShop);
        assertEquals("http://appmaker.example/shop/inn/?platform=android", webView.getLastLoadedUrl());
        finishPage(shop, R.id.webViewShop);
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.tabShopProgressBar).getVisibility());

        assertErrorShowsBlankPage(shop, R.id.webViewShop);
        // After the error left about:blank, resuming loads the shop address again.
        controller.pause().resume();
        assertEquals("http://appmaker.example/shop/inn/?platform=android", webView.getLastLoadedUrl());
        // Calling onPageStarted directly shows that a new load brings the progress bar back.
        webView.getWebViewClient().onPageStarted(shop.findViewById(R.id.webViewShop), "http://appmaker.example/shop/inn/", null);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tabShopProgressBar).getVisibility());
    }

    @Test
    public void appInfoOpensTheWebsiteAndGoesBack() {
        ActivitySub9Appcreated about = Robolectric.buildActivity(ActivitySub9Appcreated.class).setup().get();
        assertOpens(Intent.ACTION_VIEW, "http://appmaker.example", clickAndGetStarted(about, R.id.t9ButtonWeb));
        about.findViewById(R.id.button_sub9_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void flyerLoadsThePageNamedByItsExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySub1SpeisenFlyer.class)
                .putExtra("url", "http://studio.example/request/restaurant/flyer/flyer1.php");
        ActivitySub1SpeisenFlyer flyer = Robolectric.buildActivity(ActivitySub1SpeisenFlyer.class, intent).setup().get();
        assertEquals("http://studio.example/request/restaurant/flyer/flyer1.php", web(flyer, R.id.webView_sk).getLastLoadedUrl());
        // This screen's toast starts in lower case, unlike the Speisekarte's "Wird geladen...".
        assertEquals("wird geladen...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speisekarteLoadsTheMenuOnlineAndOnlySaysSoOffline() {
        ActivitySub1SpeisenSpeisekarte online = Robolectric.buildActivity(ActivitySub1SpeisenSpeisekarte.class).setup().get();
        assertEquals("http://app-backend.example/request/restaurant/speisekarte/android/?v=5", web(online, R.id.webView_sk).getLastLoadedUrl());
        assertEquals("Wird geladen...", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next instance must load nothing, leaving the last loaded URL
        // null, and only show the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivitySub1SpeisenSpeisekarte offline = Robolectric.buildActivity(ActivitySub1SpeisenSpeisekarte.class).setup().get();
        assertNull(web(offline, R.id.webView_sk).getLastLoadedUrl());
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speisenOpensTheSpeisekarteAndEachFlyerButtonItsFlyer() {
        ActivitySub1Speisen speisen = Robolectric.buildActivity(ActivitySub1Speisen.class).setup().get();
        assertEquals(View.INVISIBLE, speisen.findViewById(R.id.progressBarFlyers).getVisibility());

        View speisekarte = speisen.findViewById(R.id.button_sk);
        // A touch at (1, 1) inside the button; the highlight drawable must show while it is held
        // down.
        speisekarte.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.button_sk_highlight, shadowOf(speisekarte.getBackground()).getCreatedFromResId());
        speisekarte.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts the click that follows ACTION_UP to the main looper, so idle runs it before
        // the background and started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.button_sk_normal, shadowOf(speisekarte.getBackground()).getCreatedFromResId());
        assertEquals(ActivitySub1SpeisenSpeisekarte.class.getName(), shadowOf(speisen).getNextStartedActivity().getComponent().getClassName());

        int[] flyerButtons = {R.id.button_flyer1, R.id.button_flyer2, R.id.button_flyer3};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, speisen.findViewById(flyerButtons[i]).getVisibility());
            Intent flyer = clickAndGetStarted(speisen, flyerButtons[i]);
            assertEquals(ActivitySub1SpeisenFlyer.class.getName(), flyer.getComponent().getClassName());
            // Button i opens flyer number i + 1; button_flyer1 gives ".../flyer1.php".
            assertEquals("http://studio.example/request/restaurant/flyer/flyer" + (i + 1) + ".php", flyer.getStringExtra("url"));
        }
        speisen.findViewById(R.id.button_sub1_back).performClick();
        assertTrue(speisen.isFinishing());
    }
}

/*
 * Checks the main menu under Robolectric against the local StudioBackend servers. Each test starts
 * the backend first, then launches the menu through the package's launch intent. The first test
 * covers tile clicks: each starts its screen and is darkened until the menu resumes. The thumbnail
 * tests and the push token test depend on background threads, so they wait through waitFor until
 * results posted to the main looper have been applied.
 */
package de.melverix.apps.Schweinswirt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import studio.StudioBackend;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The flyer number and ".php" are appended to this; flyer 2 gives ".../flyer/flyer2.php".
     */
    private static final String FLYER_URL = "http://studio.example/request/restaurant/flyer/flyer";

    @Before
    public void startBackend() throws Exception {
        // start is guarded by its started flag, so ports 80 and 443 are bound on the first call
        // only and every later call returns at once.
        StudioBackend.start();
    }

    private static ActivityController<ActivityMainMenu> startMainMenu() {
        // Launching from the launch intent, not by class alone, gives the activity the intent the
        // launcher would send; setup() then drives it through create, start, resume and visible.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ActivityMainMenu.class, launch).setup();
    }

    /** Runs the main looper until done holds, while the timer, loader and network threads work. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give up after about ten seconds, and the assertTrue below then fails
        // the test instead of letting it hang. The sleep lets the other threads progress; idle()
        // runs what they posted, which the paused main looper would otherwise hold back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void eachTileStartsItsScreenAndStaysDarkenedUntilTheMenuResumes() throws Exception {
        ActivityController<ActivityMainMenu> controller = startMainMenu();
        ActivityMainMenu menu = controller.get();
        // Each row pairs a tile's button id with the activity class it must start; the Speisen
        // tile opens a browser instead and is checked on its own below.
        Object[][] tiles = {
            {R.id.tilebutton_news, ActivitySub2News.class},
            {R.id.tilebutton_reservate, ActivitySub3Reservate.class},
            {R.id.tilebutton_contact, ActivitySub4Contact.class},
            {R.id.tilebutton_shop, ActivitySub5Shop.class},
            {R.id.tilebutton_appcreated, ActivitySub9Appcreated.class},
        };
        for (Object[] tile : tiles) {
            Button button = menu.findViewById((Integer) tile[0]);
            button.performClick();
            // getNextStartedActivity removes the oldest recorded start, so each click's intent is
            // taken in turn; a click that started nothing gives null here and fails on
            // getComponent.
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            // A color filter on the background is how the darkened state shows.
            assertNotNull(button.getBackground().getColorFilter());
        }

        Button speisen = menu.findViewById(R.id.tilebutton_speisen);
        speisen.performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://studio.example/request/restaurant/speisekarte/android2021/", browser.getDataString());
        assertNotNull(speisen.getBackground().getColorFilter());

        // Pausing and resuming stands for coming back from the started screen; every tile, the
        // Speisen one included, must lose its filter.
        controller.pause().resume();
        assertNull(speisen.getBackground().getColorFilter());
        for (Object[] tile : tiles) {
            assertNull(((Button) menu.findViewById((Integer) tile[0])).getBackground().getColorFilter());
        }

        // leaving the menu stops its flyer reload timer
        Field reloadTimer = ActivityMainMenu.class.getDeclaredField("mReloadTimer");
        // The field is private, so it is read by reflection; it is read after destroy so the timer
        // checked is the one the activity holds at the end.
        reloadTimer.setAccessible(true);
        controller.pause().stop().destroy();
        // assertCancelled schedules a task on the timer; only a cancelled Timer throws
        // IllegalStateException there.
        ScreensTest.assertCancelled((Timer) reloadTimer.get(menu));
    }

    @Test
    public void flyerThumbnailsShowTheServedImagesAndOpenTheirFlyers() throws Exception {
        ActivityMainMenu menu = startMainMenu().get();
        Button[] thumbs = {menu.findViewById(R.id.button_flyerthumb1), menu.findViewById(R.id.button_flyerthumb2),
                menu.findViewById(R.id.button_flyerthumb3)};
        // The third thumbnail getting a click listener is taken as the sign that loading has
        // finished before all three are checked.
        waitFor(thumbs[2]::hasOnClickListeners);

        for (int i = 0; i < 3; i++) {
            // the served thumbnails are 60 pixels wide and 81, 82 and 83 high
            Drawable thumbnail = thumbs[i].getBackground();
            assertTrue(thumbnail instanceof BitmapDrawable);
            // The heights tell the images apart, so a thumbnail on the wrong button fails: button
            // 0 must hold the 81 pixel high image, button 2 the 83 pixel one.
            assertEquals(81 + i, ((BitmapDrawable) thumbnail).getBitmap().getHeight());
        }
        thumbs[1].performClick();
        Intent flyer = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivitySub1SpeisenFlyer.class.getName(), flyer.getComponent().getClassName());
        assertEquals(FLYER_URL + "2.php", flyer.getStringExtra("url"));
    }

    @Test
    public void flyerThumbnailsKeepTheirBackgroundsAndBecomeTappableWhenTheServerAnswers404() throws Exception {
        // With this false, serveFlyerThumb answers 404 to every thumbnail path.
        StudioBackend.servingFlyers = false;
        // as on a device: a body that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The finally block restores the flag because StudioBackend is static and still serves the
        // tests that run after this one in the same process.
        try {
            ActivityMainMenu menu = startMainMenu().get();
            Button thumb = menu.findViewById(R.id.button_flyerthumb3);
            Drawable placeholder = thumb.getBackground();
            waitFor(thumb::hasOnClickListeners);

            // assertSame demands the very same Drawable object, so the failed download must not
            // replace the placeholder at all.
            assertSame(placeholder, thumb.getBackground());
            thumb.performClick();
            assertEquals(FLYER_URL + "3.php", shadowOf(menu).getNextStartedActivity().getStringExtra("url"));
        } finally {
            StudioBackend.servingFlyers = true;
        }
    }

    @Test
    public void pushTokenAndItsHashAreRegisteredWithTheServer() throws Exception {
        // registrations is static and keeps growing across tests, so it is emptied first and index
        // 0 below is this launch's registration.
        StudioBackend.registrations.clear();
        startMainMenu();
        // The menu sends the token over HTTPS, where addPushToken decodes the query and appends
        // its parameters to registrations.
        waitFor(() -> !StudioBackend.registrations.isEmpty());

        // The shown FirebaseMessaging keeps one token per process, so reading it again here gives
        // the token the menu sent.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Map<String, String> registration = StudioBackend.registrations.get(0);
        assertEquals("restaurant", registration.get("uid"));
        assertEquals(token, registration.get("regid"));
        // deviceid is the token's String.hashCode written in decimal; a hash of -5 would be sent
        // as "-5".
        assertEquals(String.valueOf(token.hashCode()), registration.get("deviceid"));
    }
}

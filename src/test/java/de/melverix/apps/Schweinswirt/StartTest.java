package de.melverix.apps.Schweinswirt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import studio.StudioBackend;

/** Starts the app as its launcher does; the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherActivityShowsVersionAndCopyright() throws Exception {
        // The backend is started because the launched main menu fetches from it.
        StudioBackend.start();
        // Every source is given a length of 300 ms and no preparation delay, so playback can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are recorded in creation order, so players.get(0) is the first player made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the test follows the manifest
        // instead of naming the activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity mainMenu = Robolectric.buildActivity(launcher, launch).setup().get();

        String label = ((TextView) mainMenu.findViewById(R.id.textview_copyright)).getText().toString();
        System.out.println("Started " + launcher.getSimpleName() + ": " + label);
        assertEquals("v6.5.6 | Copyright 2011-" + Calendar.getInstance().get(Calendar.YEAR), label);
        assertEquals(R.raw.grunzen, players.get(0).getSourceResId());
        assertEquals(STARTED, players.get(0).getState());
    }
}

/*
 * Robolectric tests that use the main screen the way a user would. launch resets the static queue
 * and counters in Constants, which outlive each test, and tap sends real touch events to a row.
 * The assertions read the header, the dialogs, and the services and activities the shadows
 * recorded. The store check is aimed at a closed port, a local HTTP server process, or a socket
 * answered by hand, so no network is needed.
 */
package com.cylenex.looktungmusic3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.looktungmusic3.adapters.AdapterItemNormal;
import com.cylenex.looktungmusic3.fragments.FragmentHome;
import com.cylenex.looktungmusic3.services.PlayerService;
import com.cylenex.looktungmusic3.utils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Nothing listens on this port of this machine. */
    public static final String NO_STORE = "http://127.0.0.1:1/";
    /**
     * The expected data of the activity that both the rate dialog's right button and the update
     * button start.
     */
    static final Uri LISTING = Uri.parse("market://details?id=com.cylenex.looktungmusic3");

    /** Launches MainActivity with the counters at their start and the store listing at storeUrl. */
    public static MainActivity launch(String storeUrl) {
        Constants.arrayList_play.clear();
        Constants.adsCont = 1;
        Constants.rateCount = 1;
        // Set before setup() because the launch itself starts the store version check.
        Constants.storeUrl = storeUrl;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so work posted while launching has run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row at this position of the home list, as a finger would. */
    public static void tap(MainActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_downloaded);
        // Indexes rows on screen, which match adapter positions only while the list is unscrolled;
        // the tests expect all 20 rows to be laid out.
        View row = rv.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the row's centre form a single tap for the gesture
        // detector.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The store stand-in on a free port of 127.0.0.1, started as the README says. */
    static Process startStore(String version) throws IOException {
        // Port 0 makes the server take a free port; it runs from its source file with the java
        // that runs the tests.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/store/StoreServer.java", "0", version).start();
    }

    static String listingUrl(Process store) throws IOException {
        // Blocks until the server prints its start line, so the port is listening once this
        // returns; the text from http on is the listing URL.
        String line = new BufferedReader(new InputStreamReader(store.getInputStream())).readLine();
        return line.substring(line.indexOf("http"));
    }

    /** Waits for the store version check that a launch started, then runs its result. */
    static void settle() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in order, so this empty task ends only after any
        // task queued before it, such as the launch's version check; idling the looper then
        // delivers that check's result.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks that the song at this position was queued and PlayerService asked to play it. */
    public static Intent assertPlays(MainActivity activity, int position) {
        // Each call takes the next recorded start, so a later assertNull shows that nothing else
        // was started.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.ACTION_FIRST, intent.getAction());
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, Constants.playPos);
        assertEquals(20, Constants.arrayList_play.size());
        return intent;
    }

    @Test
    public void launchShowsTheSongsAndTheFirstInTheHeader() {
        MainActivity activity = launch(NO_STORE);
        assertEquals("Looktung Music", text(activity, R.id.toolbar_title));
        RecyclerView rv = activity.findViewById(R.id.rv_downloaded);
        assertEquals(20, rv.getChildCount());
        assertEquals("โปรดมอง ", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("ตายคาเตียง", ((TextView) rv.getChildAt(19).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(20, Constants.arrayList_play.size());
        assertEquals("โปรดมอง ", text(activity, R.id.tv_song_name));
        assertEquals("1/20", text(activity, R.id.tv_song_pos));
        assertEquals("04:34", text(activity, R.id.tv_song_duration));

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.getFragments().get(0);
        // Detaching and reattaching rebuilds the fragment's view; its adapter must still hold
        // exactly 20 items.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        rv = activity.findViewById(R.id.rv_downloaded);
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    /**
     * adsCont counts taps: a tap turns 1 into 2, and a tap at adsShow resets it to 1. With no ad
     * loaded, the song plays either way.
     */
    @Test
    public void tapsCountTowardsTheAdAndPlayWhenNoAdIsLoaded() {
        MainActivity activity = launch(NO_STORE);
        tap(activity, 1);
        assertEquals(2, Constants.adsCont);
        assertPlays(activity, 1);

        Constants.adsCont = Constants.adsShow;
        tap(activity, 2);
        assertEquals(1, Constants.adsCont);
        assertPlays(activity, 2);
    }

    @Test
    public void aClosedAdPlaysTheSongOnceAndNothingOnceTheScreenIsGone() throws Exception {
        MainActivity activity = launch(NO_STORE);
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        final AdListener[] listener = new AdListener[1];
        // The private ad field is replaced by one that claims to be loaded and keeps its listener,
        // so the test closes or fails the ad by hand.
        Field ad = FragmentHome.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        ad.set(home, new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void setAdListener(AdListener adListener) {
                listener[0] = adListener;
            }
        });
        Constants.adsCont = Constants.adsShow;
        tap(activity, 4);
        // While the ad is shown nothing plays; closing it plays the tapped row.
        assertNull(shadowOf(activity).getNextStartedService());
        listener[0].onAdClosed();
        assertPlays(activity, 4);
        // A failure callback after the close must not start the song a second time.
        listener[0].onAdFailedToLoad(3);
        assertNull(shadowOf(activity).getNextStartedService());

        Constants.adsCont = Constants.adsShow;
        Constants.rateCount = Constants.rateShow;
        tap(activity, 5);
        // With FragmentHome removed, a close must change nothing: rateCount is expected to stay at
        // rateShow.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        listener[0].onAdClosed();
        assertEquals(Constants.rateShow, Constants.rateCount);
    }

    /**
     * At rateShow a tap shows the rate dialog instead of playing; each button then plays, and only
     * the right one also opens the listing.
     */
    @Test
    public void rateDialogShowsInsteadOfPlayingAndBothButtonsPlay() {
        MainActivity activity = launch(NO_STORE);
        Constants.rateCount = Constants.rateShow;
        tap(activity, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedService());
        dialog.findViewById(R.id.button_left).performClick();
        assertPlays(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Constants.rateCount = Constants.rateShow;
        tap(activity, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        assertPlays(activity, 3);
        assertEquals(LISTING, shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * The installed version is 1.0: a store answering 1.1 shows the banner, while one answering
     * 1.0, or none at all, leaves it gone.
     */
    @Test
    public void updateBannerFollowsTheStoreVersion() throws Exception {
        // Two servers are started so each launch reads its own version; finally stops both even
        // when an assertion fails.
        Process newer = startStore("1.1"), same = startStore("1.0");
        try {
            MainActivity activity = launch(listingUrl(newer));
            settle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.update_layout).getVisibility());
            activity.findViewById(R.id.btn_update).performClick();
            assertEquals(LISTING, shadowOf(activity).getNextStartedActivity().getData());

            activity = launch(listingUrl(same));
            settle();
            assertEquals(View.GONE, activity.findViewById(R.id.update_layout).getVisibility());
        } finally {
            newer.destroy();
            same.destroy();
        }
        assertEquals(View.GONE, launch(NO_STORE).findViewById(R.id.update_layout).getVisibility());

        // The launch does not wait for a store that has not answered yet.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity activity = launch("http://127.0.0.1:" + slow.getLocalPort() + "/");
            try (Socket listing = slow.accept()) {
                // A bare HTTP/1.0 reply carrying the smallest page the pattern matches; closing
                // the socket ends the body.
                listing.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<div>Current Version</div><span>1.1</span>".getBytes("UTF-8"));
            }
            settle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.update_layout).getVisibility());
        }
    }

    @Test
    public void settingsItemOpensSettingActivity() {
        MainActivity activity = launch(NO_STORE);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction is true only when the menu item was handled, here by starting
        // SettingActivity.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_setting, 0));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Version 1.0", text(setting, R.id.tv_version));
        ViewGroup screen = (ViewGroup) setting.findViewById(R.id.tv_version).getParent();
        assertEquals("Settings", ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void adapterListenerGetsTheClickedRow() {
        RecyclerView rv = launch(NO_STORE).findViewById(R.id.rv_downloaded);
        final int[] clicked = {-1};
        ((AdapterItemNormal) rv.getAdapter()).setOnItemClickListener((view, position) -> clicked[0] = position);
        rv.getChildAt(3).performClick();
        assertEquals(3, clicked[0]);
    }
}

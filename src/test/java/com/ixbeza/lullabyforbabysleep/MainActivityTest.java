/*
 * Drives the main screen through Robolectric: each test builds the activity, acts on grid cells,
 * buttons or the back key, and checks the views, dialogs, toasts, started intents or files that
 * result. Track files sit under external storage, so a test that needs a track present creates its
 * file before building the activity. The download test serves bytes from a local HTTP server on
 * the port of the app's url resource. Ad calls are checked through the log tag they are written
 * under. PlayActivityTest reuses the static helpers.
 */
package com.ixbeza.lullabyforbabysleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Maps a track key to its file, for example "a2" to lullabyforbabysleep/a2.db under external
     * storage, where downloads are expected to land.
     */
    static File track(String key) {
        return new File(Environment.getExternalStorageDirectory(), "lullabyforbabysleep/" + key + ".db");
    }

    /**
     * Clicks a grid cell, passing the position as its id too, then runs queued main-looper work so
     * that dialogs, toasts and started activities exist before the caller checks them.
     */
    static void tap(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a fresh cell view, so the result reflects current file state, and
     * returns the resource id its image drawable was created from.
     */
    static int imageOf(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        ImageView image = grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Pops the next started intent, which must be a VIEW of the given string resource. No started
     * intent fails with NullPointerException.
     */
    static void assertOpened(MainActivity activity, int link) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(link), intent.getDataString());
    }

    /**
     * The button is a DialogInterface BUTTON_ constant, clicked on the newest alert dialog, after
     * which the click's looper work runs.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks work, until done or 10 s have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. A timeout returns without failing, so callers
        // assert the outcome afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The ad object logs each call's method name under this tag, for example onPause, so a match
     * means that call happened.
     */
    static boolean adSdkGot(String call) {
        return ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(log -> log.msg.equals(call));
    }

    @Test
    public void startShowsTitleAndElevenCells() throws Exception {
        // With a2 present and a1 absent, cell 1 shows its picture while cell 0 shows the download
        // icon.
        track("a2").getParentFile().mkdirs();
        track("a2").createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(11, grid.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_grid_Name);
            assertEquals(MainActivity.titles[i], name.getText().toString());
        }
        assertEquals(R.drawable.ic_download, imageOf(activity, 0));
        assertEquals(R.drawable.a2, imageOf(activity, 1));
        assertEquals(R.drawable.b1, imageOf(activity, 9));
        assertEquals(R.drawable.b2, imageOf(activity, 10));
    }

    @Test
    public void tapOnMissingTrackDownloadsItAndRedrawsTheCell() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] bytes = Files.readAllBytes(new File("stubs/tracks/a1.db").toPath());
        // Binds localhost on the port taken from the url resource so the app's request reaches
        // this server. Only /a1.db is served; other paths get 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(activity.getString(R.string.url)).getPort()), 0);
        server.createContext("/a1.db", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Cell 0 maps to the missing a1 track, so the tap starts a download behind a progress
        // dialog.
        tap(activity, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        try {
            assertEquals("Downloading Data", shadowOf(dialog).getTitle());
            assertTrue(dialog.isShowing() && dialog.findViewById(R.id.seekBar1) != null);
            // The download runs off the main thread and the dialog closes when it ends, so this
            // polls instead of idling once.
            idleUntil(() -> !dialog.isShowing());
            assertEquals("Download Done!", ShadowToast.getTextOfLatestToast());
            tap(activity, 3); // the server has no a4.db and answers 404
            idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
            // A failed download leaves no partial file behind.
            assertFalse(track("a4").exists());
        } finally {
            // Stopping with zero delay frees the port even when an assertion above fails.
            server.stop(0);
        }
        assertFalse(dialog.isShowing());
        assertArrayEquals(bytes, Files.readAllBytes(track("a1").toPath()));
        // Once its file exists, the cell's image switches from the download icon to the track
        // picture.
        assertEquals(R.drawable.a1, imageOf(activity, 0));
    }

    @Test
    public void tapOnMissingTrackOfflineShowsTheAlert() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null active network makes the connectivity check report offline, so no download is
        // tried.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, 0);
        assertEquals("Internet connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(track("a1").exists());
    }

    @Test
    public void linkCellsOpenTheirStoreAddresses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cells 9 and 10 are links to other apps, not tracks.
        tap(activity, 9);
        assertOpened(activity, R.string.link_to_app1);
        tap(activity, 10);
        assertOpened(activity, R.string.link_to_app2);
    }

    @Test
    public void shareSendsTheAppLinkThroughAChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_share2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.link_to_app), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheAppStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_rate2).performClick();
        assertOpened(activity, R.string.link_to_app);
    }

    @Test
    public void backAsksToRateThenExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // Positive on the rate prompt opens the store page and leaves the activity running.
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpened(activity, R.string.link_to_app);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Negative passes back to the ad object and then finishes the activity.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(adSdkGot("onBackPressed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheAdSdk() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        assertTrue(adSdkGot("onPause"));
        // Clearing the log makes the next check see only calls made by resume().
        ShadowLog.clear();
        controller.resume();
        assertTrue(adSdkGot("onResume"));
        assertFalse(controller.get().isFinishing());
    }
}

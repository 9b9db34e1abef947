/*
 * Checks the player screen as opened from a real grid tap. Setup creates track a3, taps its cell
 * and builds PlayActivity from the intent the main activity started, so every test begins from the
 * same launched state. Tests then drive the player's buttons, touch and timer dialog, advancing
 * the main looper by fake time or by waiting for background work. They check visibility,
 * background drawables, video state and the started store intent.
 */
package com.ixbeza.lullabyforbabysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Intent the grid tap started, kept to check which activity it targets.
     */
    private Intent opened;
    /**
     * Kept so a test can destroy the activity after it finishes.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity player;
    private VideoView video;

    @Before
    public void openThirdTrackFromTheGrid() throws Exception {
        MainActivityTest.track("a3").getParentFile().mkdirs();
        MainActivityTest.track("a3").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cell 2 maps to a3, which now exists, so the tap opens the player instead of downloading.
        MainActivityTest.tap(main, 2);
        opened = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayActivity.class, opened).setup();
        player = controller.get();
        video = player.findViewById(R.id.myvideoview);
    }

    private ImageButton button(int id) {
        return player.findViewById(id);
    }

    /**
     * Icon states are told apart by the resource id the background drawable was created from.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's fake clock, running delayed posts that fall due within that time.
     */
    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void tappedTrackPlaysLoopingWithControlsHidden() {
        assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MainActivityTest.track("a3").getPath(), shadowOf(video).getVideoPath());
        assertEquals("Please! Touch on Screen To Show Media Controller", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button(R.id.btn_Play2).getVisibility());
        // A fresh MediaPlayer passed to the prepared listener shows whether the player turns
        // looping on.
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
    }

    @Test
    public void touchShowsControlsUntilThreeSecondsAfterTheLastTouch() {
        int[] controls = {R.id.btn_NoTime2, R.id.btn_Timer2, R.id.btn_Play2, R.id.btn_Stop2, R.id.btn_More2};
        View screen = player.findViewById(R.id.mainview2);
        // Two touches 2 s apart: hiding is timed from the second one. At 2.9 s after it the
        // controls still show, and at 3.0 s they are gone, though 4.9 s have passed since the
        // first touch.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofMillis(2000));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofMillis(2900));
        for (int id : controls) assertEquals(View.VISIBLE, button(id).getVisibility());
        idle(Duration.ofMillis(100));
        for (int id : controls) assertEquals(View.GONE, button(id).getVisibility());
    }

    @Test
    public void playButtonPausesAndResumesFromTheSamePosition() {
        // With the video at 4200 ms, one click pauses and a second resumes at the same position,
        // swapping the icon each time.
        video.start();
        video.seekTo(4200);
        button(R.id.btn_Play2).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.icon_pause, background(button(R.id.btn_Play2)));
        button(R.id.btn_Play2).performClick();
        assertTrue(video.isPlaying());
        assertEquals(4200, video.getCurrentPosition());
        assertEquals(R.drawable.icon_play, background(button(R.id.btn_Play2)));
    }

    @Test
    public void sleepTimerCountsDownAndClears() throws Exception {
        TextView text = player.findViewById(R.id.tv_Timer2);
        button(R.id.btn_Timer2).performClick();
        // Item 1 starts a countdown shown as 5:00. The text changes only after real time passes,
        // so idleUntil waits for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        MainActivityTest.idleUntil(() -> text.getText().toString().equals("5:00"));
        assertEquals("5:00", text.getText().toString());
        assertEquals(R.drawable.icon_notime1, background(button(R.id.btn_NoTime2)));
        assertEquals(R.drawable.icon_time2, background(button(R.id.btn_Timer2)));

        button(R.id.btn_Timer2).performClick();
        // Item 0 clears the timer at once and shows N/A.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("N/A", text.getText().toString());
        button(R.id.btn_Timer2).performClick();
        // A new timer from item 8 is cancelled by the no-time button. After 1.5 s of real time and
        // a looper run the text still reads N/A and the activity keeps running, so the cancelled
        // countdown made no further change.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        button(R.id.btn_NoTime2).performClick();
        assertEquals(R.drawable.icon_notime2, background(button(R.id.btn_NoTime2)));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N/A", text.getText().toString());
        assertFalse(player.isFinishing());
    }

    @Test
    public void stopClosesThePlayerAndEndsItsSleepTimer() throws Exception {
        button(R.id.btn_Timer2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        button(R.id.btn_Stop2).performClick();
        assertTrue(player.isFinishing());
        // Destroy completes the lifecycle after finish, before the shared executor is checked.
        controller.destroy();
        // The timer no longer holds the app's one-at-a-time task queue, so the next task runs.
        AsyncTask<Void, Void, Void> next = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        // If the timer still held the serial executor, this task would never run, the wait would
        // end at 10 s and the assert would fail.
        MainActivityTest.idleUntil(() -> next.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, next.getStatus());
    }

    @Test
    public void moreOpensTheStore() {
        button(R.id.btn_More2).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(player.getString(R.string.link_to_store), intent.getDataString());
    }
}

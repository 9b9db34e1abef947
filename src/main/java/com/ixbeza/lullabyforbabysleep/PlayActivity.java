/*
 * Full-screen player for the item chosen on the main screen: it takes MainActivity.selectedIndex
 * when constructed and loops <external storage>/lullabyforbabysleep/<key>.db in a VideoView. A
 * touch shows the control buttons, and a Handler running this Runnable hides them again after
 * about three seconds. The buttons pause or resume, stop, open the store page or set a sleep
 * timer. The timer is a CountdownTask that ticks once a second, shows the time left and finishes
 * the activity when it runs out; each start or clear replaces it with a fresh task.
 */
package com.ixbeza.lullabyforbabysleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixbeza.lullabyforbabysleep.util.RateAppTask;

public class PlayActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Runnable {

    private VideoView videoView;
    /**
     * Copied once at construction, so later changes to the static value do not affect this screen.
     */
    public int selectedIndex = MainActivity.selectedIndex;

    private ImageButton noTimeButton;
    private ImageButton timerButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton moreButton;

    private String fileName;
    private Handler handler;
    /**
     * Ticks left before the controls hide; reaching -1 hides them.
     */
    private int countdown;
    /**
     * Playback position saved on pause and restored by seekTo on resume.
     */
    private int lastPosition;

    /**
     * An AsyncTask runs only once, so startTimer and clearTimer cancel this one and create a new
     * one.
     */
    private CountdownTask timerTask = new CountdownTask();
    private TextView timerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // playVideo runs before initViews; initViews then hides the controls.
        playVideo(selectedIndex);
        initViews();
        Toast.makeText(getApplicationContext(), "Please! Touch on Screen To Show Media Controller",Toast.LENGTH_LONG).show();
    }

    public void setFileName(String filename) {
        fileName = filename;
    }

    /**
     * The key comes from the field this.selectedIndex; index 2 gives "a3" and the path
     * .../lullabyforbabysleep/a3.db.
     */
    public void playVideo(int selectedIndex) {
        setFileName(MainActivity.fileKeys[this.selectedIndex]);

        String path = Environment.getExternalStorageDirectory()+"/lullabyforbabysleep/" + fileName + ".db";
        videoView = findViewById(R.id.myvideoview);
        videoView.setVideoPath(path);
        videoView.requestFocus();
        videoView.start();
        // Looping is set once the player is prepared, so the track repeats until stop or the timer
        // ends it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

    }


    /**
     * Threads
     */

    @Override
    public void run() {
        // showControls posts this four times, at 0, 1, 2 and 3 seconds, taking countdown
        // 3→2→1→0→-1, so the last run hides the controls about three seconds after a touch.
        countdown--;
        if (countdown == -1) {
            hideControls();
        }
    }

    /**
     * Help functions
     */
    public void initViews() {
        countdown = 3;
        // Created on the main thread, so posted runs execute on the UI thread.
        handler = new Handler();
        View mainView = findViewById(R.id.mainview2);
        mainView.setOnTouchListener(this);

        noTimeButton = findViewById(R.id.btn_NoTime2);
        timerButton = findViewById(R.id.btn_Timer2);
        playButton = findViewById(R.id.btn_Play2);
        stopButton = findViewById(R.id.btn_Stop2);
        moreButton = findViewById(R.id.btn_More2);
        timerText = findViewById(R.id.tv_Timer2);
        hideControls();
        noTimeButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }

    public void hideControls() {
        noTimeButton.setVisibility(View.GONE);
        timerButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    public void showControls(){
        // Dropping the pending runs restarts the three-second window on each touch; otherwise
        // older posts would keep lowering countdown and hide the controls early.
        handler.removeCallbacksAndMessages(null);
        countdown=3;
        for (int i=0;i<countdown+1;i++){
            handler.postDelayed(this,i*1000);
        }
        noTimeButton.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
    }

    private void clearTimer(){
        noTimeButton.setBackgroundResource(R.drawable.icon_notime2);
        try {
            // With interrupt off, a sleeping tick is not woken; the loop sees the cancel after its
            // current second, and a cancelled task skips onPostExecute, so the activity stays
            // open.
            timerTask.cancel(timerTask.interruptOnCancel);
            timerTask = new CountdownTask();
            timerText.setText("N/A");
        } catch (Exception e) {
            //pass
        }
    }

    private void startTimer(int seconds){
        noTimeButton.setBackgroundResource(R.drawable.icon_notime1);
        timerButton.setBackgroundResource(R.drawable.icon_time2);
        try {
            timerTask.cancel(timerTask.interruptOnCancel);
            timerTask = new CountdownTask();
            // seconds must be set before execute, because doInBackground reads it.
            timerTask.seconds = seconds;
            timerTask.execute();
        } catch (Exception e) {
            //pass
        }
    }


    /**
     * Timer dialog
     *
     */

    public void showTimerDialog(){
        // Item 0 clears the timer; each later item is its minutes times 60, e.g. "45 Min" at index
        // 5 starts 2700 seconds.
        CharSequence[] items = { "Clear Timer", "5 Min", "10 Min", "15 Min",
                "30 Min","45 Min","60 Min","90 Min","120 Min"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Make your selection");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item){
                    case 0:
                        clearTimer();
                        break;
                    case 1:
                        startTimer(300);
                        break;
                    case 2:
                        startTimer(600);
                        break;
                    case 3:
                        startTimer(900);
                        break;
                    case 4:
                        startTimer(1800);
                        break;
                    case 5:
                        startTimer(2700);
                        break;
                    case 6:
                        startTimer(3600);
                        break;
                    case 7:
                        startTimer(5400);
                        break;
                    case 8:
                        startTimer(7200);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Activity Override Method
     */

    // When you close it should be stopPlayback() the video so that the memory is not still occupied
    @Override
    protected void onResume() {
        Log.i("VideoPreview", "Resume");
        videoView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("VideoPreview", "Pause");
        // Suspends the video while the screen is in the background; onResume resumes it.
        videoView.suspend();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i("VideoPreview", "Destroy");
        videoView.stopPlayback();
        // Ends the sleep timer so that its thread neither outlives the player nor blocks the
        // app's task queue.
        timerTask.cancel(timerTask.interruptOnCancel);
        super.onDestroy();
    }

    /**
     * On touch to screen listener
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showControls();
        // Returning false leaves the touch unconsumed.
        return false;
    }

    /**
     * On button touch listener
     * @param view: send button view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_NoTime2:
                clearTimer();
                break;
            case R.id.btn_Timer2:
                showTimerDialog();
                break;
            case R.id.btn_Play2:
                // The position is saved before pausing and restored by seekTo before restarting;
                // the button shows icon_pause while paused and icon_play while playing.
                if(videoView.isPlaying()){
                    lastPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                }
                else{
                    videoView.seekTo(lastPosition);
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.icon_play);
                }
                break;

            case R.id.btn_Stop2:
                // Finishing leads to onDestroy, which stops playback and cancels the timer.
                finish();
                break;
            case R.id.btn_More2:
                RateAppTask.openUrl(this, getString(R.string.link_to_store));
                break;

            default:
                break;
        }
    }

    /**
     * Counts the sleep timer down and closes the player when it ends
     */
    private class CountdownTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Seconds to count down; startTimer sets it.
         */
        int seconds;
        boolean interruptOnCancel=false;

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs seconds+1 times, publishing i after each one-second sleep: for 300 it publishes
            // 300 down to 0 and ends after about 301 seconds. An interrupt is swallowed and the
            // loop continues.
            for (int i = seconds; i >=0; i--) {
                try {
                    Thread.sleep(1000);
                    publishProgress(i);
                    if (isCancelled())
                        break;
                } catch (InterruptedException e) {
                    //pass
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            // display the countdown
            int remaining = progress[0];
            // Shown as m:ss, e.g. 125 seconds becomes 2:05.
            int secs = remaining % 60;
            int mins = remaining/60;
            if (secs<10) timerText.setText(mins+":0"+secs);
            else timerText.setText(mins+":"+secs);
        }

        protected void onPostExecute(Void result) {
            // Runs only when the countdown was not cancelled; finishing closes the player.
            finish();
        }
    }

}

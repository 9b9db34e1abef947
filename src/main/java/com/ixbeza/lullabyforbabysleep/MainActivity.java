/*
 * Main screen: a grid of eleven entries, where a tap on entries 0 to 8 either opens PlayActivity
 * for a file already stored under external storage or downloads it first. A download runs on a
 * background AsyncTask with a progress dialog, then rebuilds the grid adapter so the cell shows
 * its thumbnail. Entries 9 and 10 open external links instead. The static selectedIndex passes the
 * choice to PlayActivity, which reads it when it is constructed, so it is set before
 * startActivity. The screen also starts StartApp ads, wires the share and rate buttons, and turns
 * the back key into a rate-or-exit dialog.
 */
package com.ixbeza.lullabyforbabysleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbeza.lullabyforbabysleep.util.DialogHelper;
import com.ixbeza.lullabyforbabysleep.util.RateAppTask;
import com.ixbeza.lullabyforbabysleep.util.ShareHelper;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * imageIds, titles and fileKeys are parallel arrays indexed by grid position, and GridAdapter
     * and PlayActivity read them by that index, so any change must keep their order and length in
     * step.
     */
    public static int[] imageIds = {
            R.drawable.a1,
            R.drawable.a2,
            R.drawable.a3,
            R.drawable.a4,
            R.drawable.a5,
            R.drawable.a6,
            R.drawable.a7,
            R.drawable.a8,
            R.drawable.a9,
            R.drawable.b1,
            R.drawable.b2
    };
    /**
     * The blank line is not an entry; there are eleven titles, matching the eleven image ids and
     * file keys.
     */
    public static String[] titles = {
            "Beautiful song short",
            "Hushaby Lullaby",
            "Longer beautiful song",
            "Music Box Lullaby",
            "My little angel",
            "My little son",
            "Piano lullaby",
            "Soothing song for kids",
            "Twinkle twinkle",

            "Baby Sleep Music",
            "Christmas Lullaby for Babies"
    };
    /**
     * Each key names both the local file <key>.db and its download path under R.string.url.
     */
    public static String[] fileKeys = {
            "a1",
            "a2",
            "a3",
            "a4",
            "a5",
            "a6",
            "a7",
            "a8",
            "a9",
            "b1",
            "b2"
    };

    /**
     * Written by the grid click handler and read by PlayActivity's field initializer.
     */
    public static int selectedIndex = 0;
    /**
     * Filled in onCreate with the default display's size in pixels.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private GridView gridView;
    /**
     * Last result of isDownloaded: 1 present, 0 missing.
     */
    private int downloaded;

    private DialogHelper dialogHelper = new DialogHelper();
    private NetworkChecker networkChecker;
    /**
     * Built by a field initializer, before onCreate runs.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before any ad is loaded or shown.
        StartAppSDK.init(this, StartAppIds.STARTAPP_DEV_ID, StartAppIds.STARTAPP_APP_ID, true);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        // Splash and slider ads are shown only when some network reports CONNECTED, and the splash
        // only on API levels above 14.
        if(isOnline(this)){
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                StartAppAd.showSplash(this, savedInstanceState,
                        new SplashConfig()
                                .setTheme(SplashConfig.Theme.OCEAN)
                                .setOrientation(SplashConfig.Orientation.PORTRAIT)
                );
            StartAppAd.showSlider(this);
        }
        //get the size of screen display
        WindowManager wm = MainActivity.this.getWindowManager();

        // Display.getSize exists from API 13; older devices fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();

            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        setupViews();
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "MyFont.TTF");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(fontBold);

        networkChecker = new NetworkChecker(this.getApplicationContext());
        GridAdapter gridAdapter = new GridAdapter(this, titles, imageIds);
        gridView = findViewById(R.id.grid);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedIndex = position;
                // Positions 0 to 8 are playable files, 9 opens link_to_app1, and any higher
                // position opens link_to_app2.
                if(selectedIndex < 9) {
                    downloaded = isDownloaded(fileKeys[position]);
                    if (downloaded == 1) {
                        Intent intent = new Intent(MainActivity.this, PlayActivity.class);
                        startActivity(intent);
                    } else {
                        // if we are not connected to web
                        if(!networkChecker.isConnected()) {
                            dialogHelper.showAlert(MainActivity.this, "Internet connection error",
                                    "Please Connect to working internet connection", false);
                        }

                        else{
                            // The URL is R.string.url followed by the key and ".db"; for position
                            // 2 that is the url string plus "a3.db".
                            startDownload(fileKeys[position],
                                    getString(R.string.url) + fileKeys[position] + ".db");
                        }
                    }
                }
                else if (selectedIndex == 9){
                    RateAppTask.openUrl(MainActivity.this, getString(R.string.link_to_app1));
                }
                else {
                    RateAppTask.openUrl(MainActivity.this, getString(R.string.link_to_app2));
                }
            }
        });
    }

    /**
     * Runs after setContentView because it looks up views in that layout; it sets the title font
     * and routes both buttons to onClick.
     */
    private void setupViews(){
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "MyFont.TTF");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(fontBold);

        Button btnShare = findViewById(R.id.btn_share2);
        Button btnRate = findViewById(R.id.btn_rate2);

        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
    }

    /**
     * Download a mp3 and store in SDcard
     *
     * @param fileName : name of the downloaded file
     * @param url      : MP3 file url
     */

    public void startDownload(String fileName, String url) {
        // A new task per call, since an AsyncTask instance can execute only once; it is built here
        // on the UI thread, where its field initializers inflate the dialog view.
        DownloadTask downloadTask = new DownloadTask(fileName);
        downloadTask.execute(new String[]{url});
    }

    /**
     * Check whether a file is already stored in the local SDcard
     *
     * @return: 1 if the file exists, 0 otherwise
     * @param fileKey: name of the file in both our local and server
     */

    private int  isDownloaded(String fileKey){

        // The same folder and "<key>.db" rule appears in GridAdapter, downloadFile and
        // PlayActivity, and all four must agree.
        File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "lullabyforbabysleep"+File.separator);
        folder.mkdirs();

        File myFile = new File(folder, fileKey + ".db");
        if(myFile.exists()){
            downloaded = 1;
        }
        else{
            downloaded = 0;
        }
        return downloaded;
    }

    /**
     * Handles clicks on the share and rate buttons
     *
     */
    @Override
    public void onClick(View view) {
        // Share and rate both use R.string.link_to_app.
        switch (view.getId()) {
            case R.id.btn_share2:
                ShareHelper.share(this, getString(R.string.link_to_app));
                break;
            case R.id.btn_rate2:
                RateAppTask.openUrl(this, getString(R.string.link_to_app));
                break;
            default:
                break;
        }
    }

    /**
     * Downloading task
     */
    public class DownloadTask extends AsyncTask {
        /**
         * Raw AsyncTask: the parameters are a String[] holding the URL, progress values are
         * percentage strings, and the result is null on success or the error text; the typed
         * helpers below do the work.
         */
        String fileName;
        /**
         * These initializers run when the task is constructed, building the progress dialog's view
         * before onPreExecute shows it.
         */
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = MainActivity.this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_downloading_mp3, null);
        SeekBar progressBar = dialogView.findViewById(R.id.seekBar1);
        TextView progressText = dialogView.findViewById(R.id.tv_num);
        AlertDialog progressDialog;
        public DownloadTask(String fileName){
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar runs from 0 to 100 to match the published percentages.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            dialogBuilder.setTitle("Downloading Data");
            dialogBuilder.setView(dialogView);
            progressDialog = dialogBuilder.create();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] passed to execute in startDownload.
            return downloadFile((String[]) params);
        }

        /**
         * Runs on the background thread. Only sUrl[0] is used. Returns null when the whole file
         * is saved, else the error, and then no file is left behind.
         */
        protected String downloadFile(String... sUrl) {
                File myFile = null;
                OutputStream output = null;
                InputStream input = null;
                try {
                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    // connect is used to read the content length; the body is then read through
                    // url.openStream, which opens its own stream.
                    connection.connect();

                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "lullabyforbabysleep" + File.separator);
                    folder.mkdirs();
                    Log.i("Local filename:", "" + fileName);
                    myFile = new File(folder, fileName + ".db");
                    if (myFile.createNewFile()) {
                        myFile.createNewFile();
                    }

                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    output = new FileOutputStream(myFile);
                    // An 8 KB buffered stream read in 1 KB chunks.
                    input = new BufferedInputStream(url.openStream(), 8192);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        // Percent is total*100/fileLength in long arithmetic, so the product
                        // cannot overflow int: 512000 of 1024000 bytes gives 50, published as the
                        // string "50".
                        total += count;
                        // publishing the progress....
                        publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException closeError) {
                        //pass
                    }
                    // A partial file is deleted so that isDownloaded, the grid and the click
                    // handler do not treat it as a finished download.
                    if (myFile != null) myFile.delete();
                    return e.toString();
                }

            return null;

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        protected void updateProgress(String... values) {

            // The percentage string from downloadFile is parsed back to an int for the bar.
            progressBar.setProgress(Integer.parseInt(values[0]));
            progressText.setText(values[0]+"%");
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is null on success or the exception text on failure.
            onDownloadDone((String) o);
        }

        protected void onDownloadDone(String s){
            progressDialog.dismiss();
            // Only the null check decides the message; the error text is not shown.
            Toast.makeText(getApplicationContext(), s == null ? "Download Done!" : "Download failed!", Toast.LENGTH_SHORT).show();
            // A new adapter makes the grid rebind, and getView re-checks each file; this runs
            // after failures too.
            GridAdapter gridAdapter = new GridAdapter(MainActivity.this, titles, imageIds);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no
     * ConnectivityManager or no network list.
     */
    public boolean isOnline(Context context) {
        boolean res = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return res;

        NetworkInfo[] nis = cm.getAllNetworkInfo();
        if (nis == null)
            return res;

        for (int i = 0; i < nis.length; i++)
            if (nis[i].getState() == NetworkInfo.State.CONNECTED) {
                res = true;
                break;
            }

        return res;
    }

    /**
     * "Yes" opens the store link and closes the dialog but leaves the app open; "No, Exit app"
     * tells the ad SDK of the back press and then finishes. Being cancelable, the dialog can also
     * be dismissed without exiting.
     */
    public void showRateDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("If you like this app, please rate 5* for us. Thanks!");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RateAppTask.openUrl(MainActivity.this, getString(R.string.link_to_app));
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                "No, Exit app",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startAppAd.onBackPressed();
                        dialog.cancel();
                        finish();
                    }

                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only through the dialog's exit button.
        showRateDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the ad object.
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
}

/*
 * Runs the camera screen. Each resume builds a VideoRecorder around a fresh CameraPreviewView, and
 * each stop tears it down again through release(). Small listener and runnable classes forward
 * view events into this activity and send recorder callbacks back onto the UI thread. A tap on REC
 * checks a use counter in SharedPreferences and may ask for a rewarded ad first; otherwise it
 * starts writing an MP4 and runs an on-screen timer, and the next tap stops it. Switching cameras
 * sets restartPending, so onCameraClosed rebuilds the recorder with the other lens once the old
 * camera has closed.
 */
package com.welvano.vhsglitchretro;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.delapanmm.retrocam.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvano.vhsglitchretro.filter.RecorderSettings;
import com.welvano.vhsglitchretro.gl.GlRenderThread;
import com.welvano.vhsglitchretro.gl.RenderReleaseRunnable;
import com.welvano.vhsglitchretro.recorder.CameraFacing;
import com.welvano.vhsglitchretro.recorder.RecorderBuilder;
import com.welvano.vhsglitchretro.recorder.RecorderHandler;
import com.welvano.vhsglitchretro.recorder.RecorderListener;
import com.welvano.vhsglitchretro.recorder.RecorderStartRunnable;
import com.welvano.vhsglitchretro.recorder.VideoRecorder;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements RewardedVideoAdListener {

    ListView videoList;
    CameraPreviewView preview;
    /**
     * Starts on the front lens; switchCamera flips it, and the next setupRecorder passes it to the
     * builder as lensFacing.
     */
    protected CameraFacing facing = CameraFacing.FRONT;
    protected VideoRecorder recorder;
    /**
     * Camera capture size, handed to the builder as cameraWidth and cameraHeight.
     */
    protected int defaultWidth = 1280;
    protected int defaultHeight = 720;
    /**
     * Size of the written file, handed to the builder as fileWidth and fileHeight, so recordings
     * come out square by default.
     */
    protected int videoWidth = 720;
    protected int videoHeight = 720;
    /**
     * Path of the file being recorded, set on each start and read by onRecordComplete to register
     * that file in the gallery.
     */
    private String videoPath;
    /**
     * Set only by switchCamera; onCameraClosed rebuilds the recorder when it is true and clears it
     * either way.
     */
    private boolean restartPending = false;
    /**
     * Torch state flipped by toggleTorch and reset to false on a camera switch, since the new
     * camera starts without it.
     */
    boolean torchOn = false;
    /**
     * Set on stop so the timer runnable stops rescheduling itself; cleared on each start.
     */
    boolean timerStopped = false;
    /**
     * The only timer runnable allowed to keep ticking; replacing it on a new start retires the one
     * from the previous recording.
     */
    Runnable timerTick;
    DatePickerDialog datePicker;
    RecorderSettings settings;
    SharedPreferences prefs;
    /**
     * Holds "on" or "off" from the VHS switch; only "on" makes onResume and onCameraClosed reapply
     * settings after a rebuild.
     */
    String switchState = "on";
    RewardedVideoAd rewardedAd;
    /**
     * SharedPreferences file that holds the start counter "prefadcount" and the chosen date
     * "prefseldate".
     */
    String prefsName =  "mypreferences";
    String adFree = "no";
    /**
     * Set to "yes" or "no" by onRecordClicked and onRewarded; a start tap records only if it reads
     * "yes" after the ad check.
     */
    String recordAllowed = "no";

    /**
     * Registers a finished recording by inserting a MediaStore video row with the MP4 type and the
     * file path. It then broadcasts a media-scanner request for the same file URI so gallery apps
     * list it.
     */
    public static void addVideoToGallery(Context context, String path) {
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE,
                "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        TextView recordButton = findViewById(R.id.rec);
        TextView topView = findViewById(R.id.top);
        Button flashButton = findViewById(R.id.btn_flash);
        TextView dateLabel = findViewById(R.id.date);
        Button privacyButton = findViewById(R.id.privacy);
        TextView vidlistView = findViewById(R.id.play);
        // The REC listener keeps every view that onRecordClicked hides or shows, so each tap acts
        // on the same view instances; the VHS switch is among them.
        recordButton.setOnClickListener(new RecordButtonListener(this, recordButton, findViewById(R.id.timer),
                topView, flashButton, dateLabel, privacyButton, vidlistView, findViewById(R.id.vhs),
                findViewById(R.id.rec_icon)));
        flashButton.setOnClickListener(new FlashButtonListener(this));
        findViewById(R.id.switch_cam).setOnClickListener(new SwitchCameraListener(this));
        dateLabel.setOnClickListener(new DateButtonListener(this));
        privacyButton.setOnClickListener(new PrivacyButtonListener(this));
        vidlistView.setOnClickListener(new VidlistButtonListener(this));
        findViewById(R.id.import_video).setOnClickListener(new ImportButtonListener(this));
        // A listener that does nothing still makes the top bar clickable, so taps on it stop there
        // instead of reaching the views beneath.
        topView.setOnClickListener(NoOpClickListener.INSTANCE);
        ((SeekBar) findViewById(R.id.seek)).setOnSeekBarChangeListener(new SeekBarToastListener(this));

        // Every VideoItemUtil constant becomes a list row, and the click listener gets the same
        // list, so a row position maps back to its constant.
        List<VideoItemUtil> items = Arrays.asList(VideoItemUtil.values());
        videoList = findViewById(R.id.list);
        videoList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        videoList.setOnItemClickListener(new VideoItemClickListener(this, items));

        // The VHS item is the starting effect; onResume, startClicked and the camera-switch
        // rebuild apply this same object to each new recorder.
        settings = (RecorderSettings) VideoItemUtil.fromItem(VideoItemUtil.VHS, this);
        rewardedAd = new RewardedVideoAd(this);
        // Loading starts here so an ad may already be ready by the first REC tap.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recorder is built on every resume and freed in onStop, so each return to the screen
        // opens the camera again.
        setupRecorder();
        if (recorder != null && switchState.equalsIgnoreCase("on")) {
            recorder.applySettings(settings);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Freeing the camera and GL renderer in onStop means nothing holds them while the screen
        // is hidden.
        release();
    }

    /**
     * Tears down in a fixed order: pause the preview's GL view, stop the recorder, stop the
     * encoder, queue the renderer release onto the GL thread, message the camera handler, then
     * drop the recorder and detach the preview. Each step checks for null, so a second call, or a
     * call before any setup, skips whatever is already gone.
     */
    private void release() {
        if (preview != null) {
            preview.onPause();
        }
        if (recorder != null) {
            recorder.stop();
            VideoRecorder current = recorder;
            // Stopping an encoder right after it started can throw; the exception is only logged,
            // so the rest of the teardown still runs.
            try {
                if (current.encoder != null) {
                    current.encoder.stop();
                    current.encoder = null;
                }
            } catch (Exception e) {
                Log.d("TAG", "RuntimeException: stop() is called immediately after start()");
            }
            if (current.renderer != null) {
                GlRenderThread renderer = current.renderer;
                // GL objects have to be freed on the thread that owns the GL context, so the
                // release is queued onto the surface view's GL thread rather than run here.
                renderer.surfaceView.queueEvent(new RenderReleaseRunnable(renderer));
                current.renderer = null;
            }
            if (current.cameraHandler != null) {
                RecorderHandler handler = current.cameraHandler;
                synchronized (handler) {
                    handler.sendEmptyMessage(2);
                }
            }
            recorder = null;
        }
        if (preview != null) {
            ((FrameLayout) findViewById(R.id.wrap_view)).removeView(preview);
            preview = null;
        }
    }

    private void setupRecorder() {
        // Frees any recorder still held, e.g. on a VHS switch or a resume without a stop.
        release();
        // Every caller in this class runs on the UI thread, where runOnUiThread runs the runnable
        // at once, so preview is already set when the builder below reads it.
        runOnUiThread(new PreviewSetupRunnable(this));
        RecorderBuilder builder = new RecorderBuilder(this, preview);
        // Views may only be changed on the UI thread, so callbacks that touch views post a
        // runnable through runOnUiThread.
        builder.listener = new RecorderListener() {
            @Override
            public final void onRecordStart() {
                CameraActivity.this.runOnUiThread(new HideListRunnable(CameraActivity.this));
            }

            @Override
            public final void onError(Exception ex) {
                Log.e("GPUCameraRecorder", ex.toString());
            }

            @Override
            public final void onFlashAvailable() {
                CameraActivity.this.runOnUiThread(new FlashEnableRunnable(CameraActivity.this));
            }

            @Override
            public final void onRecordComplete() {
                // videoPath still holds the path chosen by the last REC start.
                addVideoToGallery(getApplicationContext(), videoPath);
            }

            @Override
            public final void onCameraClosed() {
                // Only a camera switch asks for a rebuild; a close caused by onStop or
                // startClicked finds the flag false and does nothing.
                if (restartPending) {
                    runOnUiThread(() -> {
                        setupRecorder();
                        if (recorder != null && switchState.equalsIgnoreCase("on")) {
                            recorder.applySettings(settings);
                        }
                    });
                }
                restartPending = false;
            }
        };
        // With the field defaults, the file is 720 by 720 while the camera is opened at 1280 by
        // 720.
        builder.fileWidth = videoWidth;
        builder.fileHeight = videoHeight;
        builder.cameraWidth = defaultWidth;
        builder.cameraHeight = defaultHeight;
        builder.lensFacing = facing;
        if (builder.glSurfaceView == null) {
            throw new IllegalArgumentException("glSurfaceView and windowManager, multiVideoEffects is NonNull !!");
        }
        CameraManager cameraManager = (CameraManager) builder.activity.getSystemService(Context.CAMERA_SERVICE);
        // In landscape, the display rotation picks the turn: Surface.ROTATION_90 (1) gives 90 * (1
        // - 2) = -90 and ROTATION_270 (3) gives 90; portrait keeps 0.
        boolean landscape = builder.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int degrees = 0;
        if (landscape) {
            int rotation = builder.activity.getWindowManager().getDefaultDisplay().getRotation();
            Log.d("GPUCameraRecorder", "Surface.ROTATION_90 = 1 rotation = " + rotation);
            degrees = 90 * (rotation - 2);
        }
        VideoRecorder created = new VideoRecorder(builder.listener, builder.glSurfaceView, builder.fileWidth,
                builder.fileHeight, builder.cameraWidth, builder.cameraHeight, builder.lensFacing,
                builder.flipHorizontal, builder.flipVertical, builder.mute, cameraManager, landscape, degrees,
                builder.recordNoFilter);
        // The builder's own filter goes on first; callers then apply settings on top of it when
        // the switch is on.
        created.applySettings(builder.filter);
        // The builder drops its activity and resources references once the recorder exists.
        builder.activity = null;
        builder.resources = null;
        recorder = created;
    }

    /**
     * Passes a preview tap to the camera handler. The view size and touch point are stored in
     * handler fields before message 3 is sent, so the handler finds them when it processes the
     * message. A tap does nothing while no recorder or handler exists.
     */
    final void onPreviewTouch(MotionEvent event, int width, int height) {
        if (recorder == null) return;
        VideoRecorder current = recorder;
        float x = event.getX();
        float y = event.getY();
        if (current.cameraHandler != null) {
            RecorderHandler handler = current.cameraHandler;
            handler.viewWidth = width;
            handler.viewHeight = height;
            handler.touchX = x;
            handler.touchY = y;
            handler.sendMessage(handler.obtainMessage(3));
        }
    }

    /**
     * Click handler for the VHS switch. Both branches rebuild the recorder, but only the "on"
     * branch applies the VHS settings, so "off" leaves just the builder's own filter.
     */
    public void startClicked(View view) {
        boolean on = ((SwitchCompat) view).isChecked();
        if (on) {
            switchState = "on";
            setupRecorder();
            if (recorder != null) {
                recorder.applySettings(settings);
            }
        }
        else {
            switchState = "off";
            setupRecorder();
        }
    }

    final void onRecordClicked(TextView recordButton, TextView timer, TextView topView, Button flashButton, TextView dateLabel, Button privacyButton, TextView vidlistView, SwitchCompat recordSwitch, ImageView recordIcon) {
        // Start and stop share one button: a label of "REC" in any case means start, and any other
        // label means stop.
        if (recordButton.getText().toString().equalsIgnoreCase("rec")) {
            recordAllowed = "no";
            prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            // A missing counter defaults to 2, so the first tap on a fresh install already reaches
            // the rewardedAd.isLoaded() check.
            final int adcount = prefs.getInt("prefadcount", 2);

            // Once the counter reaches two, recording waits for a rewarded ad
            if(adcount >= 2 && rewardedAd.isLoaded()) {
                // While this dialog is up, the tap records nothing: recordAllowed is still "no" at
                // the check below, and OK only shows the ad.
                View popupView = getLayoutInflater().inflate(R.layout.adalert, null);

                final AlertDialog.Builder alertadd = new AlertDialog.Builder(CameraActivity.this).setTitle("").setCancelable(false).setView(popupView);

                alertadd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rewardedAd.show();
                    }
                });

                alertadd.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        recordAllowed = "no";
                        Toast.makeText(CameraActivity.this, "Stopped",Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alert = alertadd.create();
                alert.show();
            } else {
                recordAllowed = "yes";
            }
            // The counter rises on every start tap, whichever branch ran. Trace: onRewarded sets
            // it to 0; the next two taps read 0 and 1, record, and store 1 and 2; the tap after
            // reads 2 and asks again if an ad is loaded. With no ad loaded, taps keep recording
            // and the counter keeps climbing.
            SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
            editor.putInt("prefadcount", (adcount+1));
            editor.apply();


            if (recordAllowed.equalsIgnoreCase("yes")) {
                Toast.makeText(this, "Recording...",Toast.LENGTH_SHORT).show();
                // Keeps the screen on for the whole recording; the stop branch clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                timer.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                dateLabel.setVisibility(View.GONE);
                privacyButton.setVisibility(View.GONE);
                vidlistView.setVisibility(View.GONE);
                recordSwitch.setVisibility(View.GONE);

                timerStopped = false;
                timer.setText("00:00");
                StringBuilder sb = new StringBuilder();
                // Files go to a VHSEffect folder at the top of external storage; mkdir creates
                // only that last folder level.
                File dir = new File(Environment.getExternalStorageDirectory() + "/VHSEffect");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The name is the local time in yyyyMM_dd-HHmmss form plus ".mp4", so two starts
                // within the same second get the same path.
                String timestamp = new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date());
                videoPath = sb.append(dir.getAbsolutePath()).append("/").append(timestamp).append(".mp4").toString();
                VideoRecorder current = recorder;
                String path = videoPath;
                // The recording flag blocks a second start on the same recorder; the start itself
                // is posted to this thread's looper instead of running inline.
                if (!current.recording) {
                    new Handler().post(new RecorderStartRunnable(current, path));
                    current.recording = true;
                }
                recordButton.setText("STOP");
                recordIcon.setImageResource(R.drawable.pause);
                final Handler handler = new Handler();

                // Counts whole seconds and shows them as mm:ss. For c = 75, minutes = 75/60 = 1
                // and seconds = 75%60 = 15, which shows "01:15". Minutes never wrap, so c = 6000
                // shows "100:00".
                final Runnable timerset = new Runnable() {
                    int c = 0;
                    DecimalFormat f = new DecimalFormat("00");
                    @Override
                    public void run() {
                        // A runnable left over from an earlier recording fails this check and ends
                        // its chain once a newer one has replaced timerTick.
                        if (timerTick != this) return;
                        c = c + 1;
                        int seconds = c%60;
                        int minutes = c/60;
                        String ms = f.format(minutes);
                        String ss = f.format(seconds);
                        timer.setText(ms.concat(":").concat(ss));
                        if (!timerStopped) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                timerTick = timerset;
                if (!timerStopped) {
                    handler.postDelayed(timerset, 1000);
                }
            }

        } else {
            Toast.makeText(this, "Stopped",Toast.LENGTH_SHORT).show();
            final AlertDialog.Builder alert = new AlertDialog.Builder(CameraActivity.this).setTitle("").setCancelable(false).setMessage("Done. Find the recorded Video in 'PLAY' section");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            timer.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
            privacyButton.setVisibility(View.VISIBLE);
            vidlistView.setVisibility(View.VISIBLE);
            recordSwitch.setVisibility(View.VISIBLE);
            // This branch assumes a recorder exists, as it does after a start from this screen.
            recorder.stop();
            recordButton.setText("REC");
            recordIcon.setImageResource(R.drawable.record);
            // The running timer sees this flag at its next tick and stops rescheduling.
            timerStopped = true;

            // Resets the display one second later unless REC was tapped again.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timerStopped) timer.setText("00:00");
                }
            }, 1000);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        final AlertDialog.Builder alert = new AlertDialog.Builder(CameraActivity.this).setTitle("").setCancelable(false).setMessage("Thank You !! Now Enjoy the App.");
        alert.setPositiveButton("OK", null);
        alert.create().show();

        adFree = "yes";
        recordAllowed = "yes";

        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putInt("prefadcount", 0);
        editor.apply();

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new ad is requested as soon as one closes, so a later gate can have one ready.
        loadAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * The request is skipped while an ad is already loaded, so calls from onCreate and
     * onRewardedVideoAdClosed never ask for a second one.
     */
    final void loadAd() {
        if (!rewardedAd.isLoaded())
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * Sets restartPending, then releases. The camera thread may report closed before release()
     * returns, so the flag must already be set then. The rebuild with the flipped facing happens
     * on the UI thread in onCameraClosed. torchOn is reset to match the new camera.
     */
    final void switchCamera() {
        restartPending = true;
        release();
        facing = (facing == CameraFacing.BACK) ? CameraFacing.FRONT : CameraFacing.BACK;
        torchOn = false;
    }

    /**
     * Flips torchOn even when the camera has no flash. Message 4 goes to the handler only when
     * flash is supported; message 5 goes whenever a handler exists. On the front camera the torch
     * state also sets settings.whiteness to 0.2 when on and 0.0 when off.
     */
    final void toggleTorch() {
        if (recorder != null) {
            torchOn = !torchOn;
            VideoRecorder current = recorder;
            if (current.flashSupported && current.cameraHandler != null) {
                RecorderHandler handler = current.cameraHandler;
                handler.sendMessage(handler.obtainMessage(4));
            }
            if (current.cameraHandler != null) {
                RecorderHandler handler = current.cameraHandler;
                handler.sendMessage(handler.obtainMessage(5));
            }
            if (facing == CameraFacing.FRONT) {
                if (torchOn) {
                    settings.whiteness = 0.2f;
                } else {
                    settings.whiteness = 0.0f;
                }
            }
        }
    }

}

/*
 * Robolectric tests that drive CameraActivity end to end. setUp registers two cameras and builds
 * the activity, and helpers invoke the GL callbacks by hand and poll for work done on camera
 * threads. Each test taps views, then checks toasts, dialogs, shared preferences, the capture
 * request, the renderer's filter, or the files and intents produced. The session sets its capture
 * request asynchronously, so checks on it wait with waitFor rather than asserting at once.
 */
package com.welvano.vhsglitchretro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.delapanmm.retrocam.R;
import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.filter.RecorderSettings;
import com.welvano.vhsglitchretro.recorder.RecordingSession;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    ActivityController<CameraActivity> controller;
    CameraActivity activity;

    @Before
    public void setUp() {
        CameraManager cameras = (CameraManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        // Registers camera ids "0" and "1" with LENS_FACING 0 (front) and 1 (back). Only the back
        // camera reports a flash, and both share a 4000x3000 active array into which focus regions
        // are scaled.
        for (int facing = 0; facing < 2; facing++) {
            CameraCharacteristics info = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(info).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(info).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(info).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
            shadowOf(cameras).addCamera("" + facing, info);
        }
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Polls at most 500 times, 10 ms apart (about 5 s), and stops early once the condition holds.
     * The last check is asserted, so a timeout fails the test instead of passing silently.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String latestMessage() {
        // Reads the text of the standard message view in the latest AlertDialog.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs what Robolectric's GLSurfaceView never calls, then waits for the camera's request. */
    RecordingSession openCamera() throws InterruptedException {
        // Both callbacks get null GL objects, and the surface is given a portrait 720x1280 size.
        activity.recorder.renderer.onSurfaceCreated(null, null);
        activity.recorder.renderer.onSurfaceChanged(null, 720, 1280);
        // The handler and its session's request are set away from this thread, so the test polls
        // until both are non-null.
        waitFor(() -> activity.recorder.cameraHandler != null && activity.recorder.cameraHandler.session.request != null);
        return activity.recorder.cameraHandler.session;
    }

    GlProgram drawnFilter() throws InterruptedException {
        openCamera();
        // Drawing a frame makes the renderer pick up the filter set last, before its filter field
        // is read.
        activity.recorder.renderer.onDrawFrame(null);
        return activity.recorder.renderer.filter;
    }

    void click(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted, such as dialogs, toasts and
        // visibility changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    /**
     * Prints every shown TextView's text, depth first, which helps read the layout when a test
     * fails.
     */
    static void printScreen(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printScreen(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void startOpensFrontCameraAndTapFocuses() throws Exception {
        printScreen(activity.getWindow().getDecorView());
        assertTrue(((FrameLayout) activity.findViewById(R.id.wrap_view)).getChildAt(0) instanceof CameraPreviewView);
        RecordingSession session = openCamera();
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, (int) session.request.get(CaptureRequest.CONTROL_AF_MODE));

        activity.preview.layout(0, 0, 400, 800);
        // A lift at (200, 400) is the centre of a 400x800 view and maps to (2000, 1500) in the
        // 4000x3000 array. The expected focus region is the 400-pixel square around that point.
        activity.preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 400f, 0));
        waitFor(() -> session.request.get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        assertEquals(new Rect(1800, 1300, 2200, 1700), session.request.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect());
    }

    @Test
    public void firstRecordWaitsForRewardedAd() {
        // Before any ad is watched, REC opens a dialog instead of recording, and declining it
        // shows "Stopped". Accepting runs the RewardedVideoAd, whose show() here goes straight
        // through onRewarded. That leaves prefadcount at 0, so the third tap records.
        click(R.id.rec);
        assertFalse(activity.recorder.recording);
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());

        click(R.id.rec);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, activity.getSharedPreferences("mypreferences", 0).getInt("prefadcount", -1));
        assertEquals("Thank You !! Now Enjoy the App.", latestMessage());
        click(R.id.rec);
        assertTrue(activity.recorder.recording);
    }

    @Test
    public void recordAndStopSavesVideoToGallery() throws Exception {
        // A stored prefadcount of 0 lets the first REC tap record without the ad dialog.
        activity.getSharedPreferences("mypreferences", 0).edit().putInt("prefadcount", 0).apply();
        // Robolectric's own media provider refuses the file path that targetSdk 22 may insert.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        openCamera();
        TextView timer = activity.findViewById(R.id.timer);
        click(R.id.rec);
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        // While recording, all of these controls are hidden.
        for (int id : new int[]{R.id.top, R.id.btn_flash, R.id.date, R.id.privacy, R.id.play, R.id.vhs, R.id.list}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals("00:00", timer.getText().toString());
        // Advancing the main looper's clock by one second moves the timer from 00:00 to 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", timer.getText().toString());
        String path = shadowOf(activity.recorder.encoder).getOutputPath();
        // The file goes under VHSEffect on external storage. Its name is six digits, an
        // underscore, two digits, a dash, six digits and .mp4.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/VHSEffect/\\d{6}_\\d{2}-\\d{6}\\.mp4"));

        // A second REC tap stops recording. The encoder is released and nulled, PLAY is shown
        // again, and the same path is inserted into the media store's DATA column.
        click(R.id.rec);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("Done. Find the recorded Video in 'PLAY' section", latestMessage());
        assertNull(activity.recorder.encoder);
        assertEquals(path, shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Video.VideoColumns.DATA));
    }

    @Test
    public void flashWhitensFrontThenSwitchedBackCameraUsesTorch() throws Exception {
        RecordingSession front = openCamera();
        // The front camera has no flash, so the flash button toggles the settings' whiteness
        // between 0.2 and 0 and leaves the capture request alone.
        click(R.id.btn_flash);
        assertEquals(0.2f, activity.settings.whiteness, 0f);
        click(R.id.btn_flash);
        assertEquals(0.0f, activity.settings.whiteness, 0f);

        click(R.id.switch_cam);
        // Switching cameras ends the front session's thread. Joining it (up to 5 s) and idling let
        // the new recorder be built before the camera is opened again.
        front.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        RecordingSession back = openCamera();
        assertTrue(activity.recorder.flashSupported);
        click(R.id.btn_flash);
        // On the back camera the button toggles FLASH_MODE between TORCH and OFF. The session sets
        // this, so the test polls for it.
        waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(back.request.get(CaptureRequest.FLASH_MODE)));
        click(R.id.btn_flash);
        waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_OFF).equals(back.request.get(CaptureRequest.FLASH_MODE)));
    }

    @Test
    public void filterListAppliesItemUntilLeavingClosesCamera() throws Exception {
        ListView list = activity.findViewById(R.id.list);
        // Item 1 selects the RecorderSettings look and item 0 the plain GlProgram; each takes
        // effect on the next drawn frame.
        list.performItemClick(null, 1, 1);
        assertTrue(drawnFilter() instanceof RecorderSettings);
        list.performItemClick(null, 0, 0);
        activity.recorder.renderer.onDrawFrame(null);
        assertSame(GlProgram.class, activity.recorder.renderer.filter.getClass());

        RecordingSession session = activity.recorder.cameraHandler.session;
        // Pausing and stopping closes the camera. The session thread ends, the preview leaves
        // wrap_view and recorder becomes null, and a later list tap does not build a new recorder.
        controller.pause().stop();
        session.join(5000);
        assertFalse(session.isAlive());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.wrap_view)).getChildCount());
        list.performItemClick(null, 1, 1);
        assertNull(activity.recorder);
    }

    @Test
    public void vhsSwitchRebuildsRecorderWithOrWithoutLook() throws Exception {
        // By default the renderer draws with the activity's own settings object.
        assertSame(activity.settings, drawnFilter());
        RecordingSession first = activity.recorder.cameraHandler.session;
        // Each VHS tap builds a new recorder and ends the old session. The plain look set here
        // survives a stop and restart of the activity.
        click(R.id.vhs);
        first.join(5000);
        assertFalse(first.isAlive());
        assertSame(GlProgram.class, drawnFilter().getClass());
        controller.pause().stop().restart().resume();
        assertSame(GlProgram.class, drawnFilter().getClass());
        click(R.id.vhs);
        assertSame(activity.settings, drawnFilter());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedDateIsStoredAndStamped() {
        click(R.id.date);
        ShadowDatePickerDialog dialog = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog());
        // The picker opens on year 1995, month 4, day 16, with months counted from 0.
        assertEquals("1995 4 16", dialog.getYear() + " " + dialog.getMonthOfYear() + " " + dialog.getDayOfMonth());
        // Month 0 is stored as 1, so the ninth of the first month of 2001 becomes "1/9/2001", and
        // the stamp is rebuilt to match.
        dialog.getOnDateSetListenerCallback().onDateSet(null, 2001, 0, 9);
        assertEquals("1/9/2001", activity.getSharedPreferences("mypreferences", 0).getString("prefseldate", null));
        RecorderSettings expected = new RecorderSettings();
        expected.setDate("1/9/2001");
        // A stamp built from another date must not match, which shows that the stamp follows the
        // chosen date.
        assertTrue(expected.dateStamp.sameAs(activity.settings.dateStamp));
        expected.setDate("05/06/1995");
        assertFalse(expected.dateStamp.sameAs(activity.settings.dateStamp));
    }

    @Test
    public void seekBarToastsOnReleaseAndPrivacyShowsPolicy() {
        SeekBar seekBar = activity.findViewById(R.id.seek);
        seekBar.setProgress(42);
        // The listener is called directly, and the toast ends with the bar's progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("SeekBar Touch Stop 42", ShadowToast.getTextOfLatestToast());
        click(R.id.privacy);
        // The policy dialog's custom container holds the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) latestDialog().findViewById(R.id.custom)).getChildAt(0);
        assertEquals("https://privacy-policy.example/privacy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void playListsRecordingsNewestFirstAndPlaysTappedOne() throws Exception {
        click(R.id.play);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Vidlist vidlist = Robolectric.buildActivity(Vidlist.class, intent).setup().get();
        // With no recordings on disk, the empty view is visible.
        assertEquals(View.VISIBLE, vidlist.findViewById(R.id.empty).getVisibility());

        File dir = new File(Environment.getExternalStorageDirectory(), "VHSEffect");
        dir.mkdirs();
        new File(dir, "202001_01-100000.mp4").createNewFile();
        new File(dir, "202101_01-100000.mp4").createNewFile();
        // A new Vidlist is built so that it lists the two files just created.
        vidlist = Robolectric.buildActivity(Vidlist.class, intent).setup().get();
        ListView list = vidlist.findViewById(R.id.videos);
        // Names sort newest first, so the 202101 file comes first and position 1 is the 202001
        // file, which the tap plays.
        assertEquals("202101_01-100000.mp4", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        ShadowVideoView player = shadowOf((VideoView) vidlist.findViewById(R.id.player));
        assertEquals(new File(dir, "202001_01-100000.mp4").getAbsolutePath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void importAsksForVideoAndReportsUnreadablePick() throws Exception {
        click(R.id.import_video);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoImportActivity importer = Robolectric.buildActivity(VideoImportActivity.class, intent).setup().get();
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " video/*", pick.getAction() + " " + pick.getType());
        // No provider serves the returned URI, so reading the picked video fails.
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        waitFor(() -> {
            // Each poll idles the main looper first, so results posted to it are handled before
            // isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return importer.isFinishing();
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed"));
    }
}

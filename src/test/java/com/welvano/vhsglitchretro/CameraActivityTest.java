package com.welvano.vhsglitchretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.delapanmm.retrocam.R;
import com.welvano.vhsglitchretro.recorder.RecordingSession;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    static void addCamera(String id, int facing, boolean flash) {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics info = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(info).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(info).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(info).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, info);
    }

    /** Runs what Robolectric's GLSurfaceView never calls, then waits for the camera's request. */
    static RecordingSession openCamera(CameraActivity activity) throws InterruptedException {
        activity.recorder.renderer.onSurfaceCreated(null, null);
        activity.recorder.renderer.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < 500; i++) {
            if (activity.recorder.cameraHandler != null && activity.recorder.cameraHandler.session.request != null) {
                return activity.recorder.cameraHandler.session;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("camera did not open");
    }

    @Test
    public void startShowsPreviewAndOpensFrontCamera() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT, false);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        FrameLayout wrap = activity.findViewById(R.id.wrap_view);
        assertTrue(wrap.getChildAt(0) instanceof CameraPreviewView);
        assertNotNull(activity.recorder);
        RecordingSession session = openCamera(activity);
        assertEquals(android.hardware.camera2.CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
                (int) session.request.get(android.hardware.camera2.CaptureRequest.CONTROL_AF_MODE));
        assertFalse(activity.recorder.flashSupported);
    }
}

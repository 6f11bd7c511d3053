/*
 * Runs a Looper thread on which every camera callback and handler message is dispatched. run()
 * creates the handler, finds the first camera whose lens facing matches, notes its active array
 * and flash support, and opens it. Once the camera is open, a capture session targets a Surface
 * over the renderer's SurfaceTexture, and a record-template request with continuous video focus is
 * repeated; request stays null until then. release() closes the session and camera and quits the
 * looper, after which run() reports onCameraClosed. Errors go through fail(), which releases
 * before reporting.
 */
package com.welvano.vhsglitchretro.recorder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;
import android.view.Surface;

import java.util.Collections;

/** The camera thread: it repeats a request onto the renderer's SurfaceTexture until release(). */
public class RecordingSession extends Thread {
    private final VideoRecorder recorder;
    private final SurfaceTexture texture;
    private RecorderHandler handler;
    private CameraDevice camera;
    private CameraCaptureSession captureSession;
    private Rect activeArray;
    /** The repeating request, once the capture session runs. */
    public CaptureRequest.Builder request;

    RecordingSession(VideoRecorder recorder, SurfaceTexture texture) {
        super("RecordingSession");
        this.recorder = recorder;
        this.texture = texture;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created on this thread, and it is what lets
        // the camera callbacks run here.
        Looper.prepare();
        handler = new RecorderHandler(this);
        recorder.cameraHandler = handler;
        Integer lens = recorder.facing == CameraFacing.FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : recorder.cameraManager.getCameraIdList()) {
                CameraCharacteristics info = recorder.cameraManager.getCameraCharacteristics(id);
                // equals also copes with a camera that reports no lens facing. Only the first
                // match is opened, and if none matches, nothing opens.
                if (lens.equals(info.get(CameraCharacteristics.LENS_FACING))) {
                    activeArray = info.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    // Boolean.TRUE.equals treats a missing flash entry as no flash.
                    if (Boolean.TRUE.equals(info.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        recorder.flashSupported = true;
                        recorder.listener.onFlashAvailable();
                    }
                    recorder.cameraManager.openCamera(id, deviceCallback, handler);
                    break;
                }
            }
        } catch (CameraAccessException | SecurityException e) {
            fail(e);
        }
        // Blocks here, dispatching callbacks and messages, until release() quits the looper.
        Looper.loop();
        recorder.listener.onCameraClosed();
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            camera = device;
            // The same Surface is both the session's only output and the request's target.
            Surface surface = new Surface(texture);
            try {
                device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        captureSession = session;
                        try {
                            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                            builder.addTarget(surface);
                            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                            // Published before submit, so messages that need the request start
                            // working from this point.
                            request = builder;
                            submit(true);
                        } catch (CameraAccessException e) {
                            fail(e);
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        fail(new RuntimeException("Camera session configuration failed"));
                    }
                }, handler);
            } catch (CameraAccessException e) {
                fail(e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            onError(device, ERROR_CAMERA_DEVICE);
        }

        @Override
        public void onError(CameraDevice device, int error) {
            // Stored so release() closes the device even if onOpened never ran.
            camera = device;
            fail(new RuntimeException("Camera error " + error));
        }
    };

    void submit(boolean repeating) {
        try {
            if (repeating) {
                // A repeating request replaces the previous one, while capture sends a single
                // frame's request.
                captureSession.setRepeatingRequest(request.build(), null, handler);
            } else {
                captureSession.capture(request.build(), null, handler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            fail(e);
        }
    }

    /** Triggers auto-focus on the point at fractions x, y of the view, mapped onto the active array. */
    void focus(float x, float y) {
        // The focus box side is a tenth of the array width: on a 4000x3000 array, a tap at 0.5,
        // 0.5 gives size 400, left 1800 and top 1300.
        int size = activeArray.width() / 10;
        // Clamped at 0 near the left and top edges: x 0.01 gives 40 - 200, then 0.
        int left = Math.max(0, (int) (x * activeArray.width()) - size / 2);
        int top = Math.max(0, (int) (y * activeArray.height()) - size / 2);
        request.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(left, top, size, size, MeteringRectangle.METERING_WEIGHT_MAX)});
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        // The start trigger goes out once. The trigger is then set back to idle in the repeating
        // request so it is not sent on every frame.
        submit(false);
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        submit(true);
    }

    void release() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        // myLooper is this thread's looper because release runs from the handler and the camera
        // callbacks, which all run on this thread.
        Looper.myLooper().quit();
    }

    private void fail(Exception e) {
        release();
        recorder.listener.onError(e);
    }
}

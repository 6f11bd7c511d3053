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

/**
 * The camera thread. It owns the camera2 device and repeats a preview request onto the renderer's
 * SurfaceTexture until message 2 stops it; then listener.onCameraClosed() runs on this thread.
 */
public class RecordingSession extends Thread {
    private final VideoRecorder recorder;
    private final SurfaceTexture texture;
    private RecorderHandler handler;
    private CameraDevice camera;
    private CameraCaptureSession captureSession;
    private Surface surface;
    private Rect activeArray;
    private boolean torch;
    /** The repeating request, once the capture session is configured. */
    public CaptureRequest.Builder request;

    RecordingSession(VideoRecorder recorder, SurfaceTexture texture) {
        super("RecordingSession");
        this.recorder = recorder;
        this.texture = texture;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new RecorderHandler(this);
        recorder.cameraHandler = handler;
        open();
        Looper.loop();
        recorder.listener.onCameraClosed();
    }

    private void open() {
        int lens = recorder.facing == CameraFacing.FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : recorder.cameraManager.getCameraIdList()) {
                CameraCharacteristics info = recorder.cameraManager.getCameraCharacteristics(id);
                Integer facing = info.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != lens) {
                    continue;
                }
                activeArray = info.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (Boolean.TRUE.equals(info.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    recorder.flashSupported = true;
                    recorder.listener.onFlashAvailable();
                }
                recorder.cameraManager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        camera = device;
                        startPreview();
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {
                        camera = device;
                        fail(new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED));
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        camera = device;
                        fail(new RuntimeException("Camera error " + error));
                    }
                }, handler);
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            fail(e);
        }
    }

    private void startPreview() {
        surface = new Surface(texture);
        try {
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        builder.addTarget(surface);
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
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

    // Sends the request once or as the repeating one. Nothing is sent before the session runs.
    private void submit(boolean repeating) {
        try {
            if (repeating) {
                captureSession.setRepeatingRequest(request.build(), null, handler);
            } else {
                captureSession.capture(request.build(), null, handler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            fail(e);
        }
    }

    /** Focuses on the point at fractions x, y of the view, mapped onto the active array. */
    void focus(float x, float y) {
        if (request == null || activeArray == null) {
            return;
        }
        int size = activeArray.width() / 10;
        int left = Math.max(0, (int) (x * activeArray.width()) - size / 2);
        int top = Math.max(0, (int) (y * activeArray.height()) - size / 2);
        request.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(left, top, size, size, MeteringRectangle.METERING_WEIGHT_MAX)});
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        submit(false);
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        submit(true);
    }

    void toggleTorch() {
        if (request == null) {
            return;
        }
        torch = !torch;
        request.set(CaptureRequest.FLASH_MODE, torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        submit(true);
    }

    void autoFocus() {
        if (request == null) {
            return;
        }
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        submit(true);
    }

    /** Closes session and device and ends the thread's loop. */
    void release() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        Looper.myLooper().quit();
    }

    private void fail(Exception e) {
        release();
        recorder.listener.onError(e);
    }
}

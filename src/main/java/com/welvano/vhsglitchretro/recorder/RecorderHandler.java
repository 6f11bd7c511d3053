package com.welvano.vhsglitchretro.recorder;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Message;

/**
 * Messages to the camera thread: 2 stops the session, 3 focuses on the tapped point, 4 turns the
 * torch on or off, 5 goes back to continuous auto-focus. 3 to 5 wait for the session's request.
 */
public class RecorderHandler extends Handler {
    public final RecordingSession session;
    public int viewWidth;
    public int viewHeight;
    public float touchX;
    public float touchY;
    private boolean torch;

    RecorderHandler(RecordingSession session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once, so the whole message sees the same request.
        CaptureRequest.Builder request = session.request;
        if (msg.what == 2) {
            session.release();
        } else if (request == null) {
            // Messages 3 to 5 that arrive before the session is configured are dropped, not
            // queued.
            return;
        } else if (msg.what == 3) {
            // The touch point is passed as fractions: a tap at x 540 in a 1080-wide view gives
            // 0.5.
            session.focus(touchX / viewWidth, touchY / viewHeight);
        } else if (msg.what == 4) {
            // The torch state lives here, so each message 4 toggles it.
            torch = !torch;
            request.set(CaptureRequest.FLASH_MODE, torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            session.submit(true);
        } else if (msg.what == 5) {
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            session.submit(true);
        }
    }
}

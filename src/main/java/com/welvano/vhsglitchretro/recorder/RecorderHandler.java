package com.welvano.vhsglitchretro.recorder;

import android.os.Handler;
import android.os.Message;

/**
 * Messages to the camera thread: 2 stops the session, 3 focuses on the tapped point, 4 turns the
 * torch on or off, 5 goes back to continuous auto-focus.
 */
public class RecorderHandler extends Handler {
    public final RecordingSession session;
    public int viewWidth;
    public int viewHeight;
    public float touchX;
    public float touchY;

    RecorderHandler(RecordingSession session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                session.release();
                break;
            case 3:
                session.focus(touchX / viewWidth, touchY / viewHeight);
                break;
            case 4:
                session.toggleTorch();
                break;
            case 5:
                session.autoFocus();
                break;
        }
    }
}

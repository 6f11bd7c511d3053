/*
 * Callbacks for recording start and end, errors, flash availability and camera closing.
 */
package com.welvano.vhsglitchretro.recorder;

public interface RecorderListener {
    void onRecordStart();

    void onError(Exception ex);

    void onFlashAvailable();

    void onRecordComplete();

    void onCameraClosed();
}

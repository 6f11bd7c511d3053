/*
 * Builds and starts a MediaRecorder that takes video from a surface and, unless muted, audio from
 * the microphone, writing H.264 in MP4 to path. The encoder is stored, and its surface handed to
 * the renderer to draw frames into, only after start succeeds. Any exception goes to the listener
 * instead.
 */
package com.welvano.vhsglitchretro.recorder;

import android.media.MediaRecorder;

public final class RecorderStartRunnable implements Runnable {
    private final VideoRecorder recorder;
    private final String path;

    public RecorderStartRunnable(VideoRecorder recorder, String path) {
        this.recorder = recorder;
        this.path = path;
    }

    /** Starts the encoder on path and hands its input surface to the renderer. */
    @Override
    public final void run() {
        VideoRecorder r = this.recorder;
        try {
            MediaRecorder encoder = new MediaRecorder();
            // Muted recordings skip both the audio source and the audio encoder, so the file has
            // no audio track.
            if (!r.mute) {
                encoder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            encoder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            encoder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            encoder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!r.mute) {
                encoder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            encoder.setVideoSize(r.fileWidth, r.fileHeight);
            encoder.setVideoEncodingBitRate(6000000);
            encoder.setVideoFrameRate(30);
            encoder.setOutputFile(path);
            encoder.prepare();
            encoder.start();
            r.encoder = encoder;
            r.renderer.setEncoderSurface(encoder.getSurface());
            r.listener.onRecordStart();
        } catch (Exception e) {
            r.listener.onError(e);
        }
    }
}

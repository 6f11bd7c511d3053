package com.welvano.vhsglitchretro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.welvano.vhsglitchretro.filter.RecorderSettings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks for a gallery video and re-encodes it through the VHS look into VHSEffect, off the UI
 * thread, then adds it to the gallery and finishes.
 */
public class VideoImportActivity extends Activity {
    private static final int PICK_VIDEO = 1;
    private static final long TIMEOUT_US = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("video/*");
        startActivityForResult(pick, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        final Uri uri = data.getData();
        File dir = new File(Environment.getExternalStorageDirectory() + "/VHSEffect");
        dir.mkdir();
        final String path = dir.getAbsolutePath() + "/" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + ".mp4";
        final String date = getSharedPreferences("mypreferences", 0).getString("prefseldate", "05/06/1995");
        new Thread(() -> {
            String message;
            try {
                reencode(this, uri, path, date);
                CameraActivity.addVideoToGallery(getApplicationContext(), path);
                message = "Saved to " + path;
            } catch (Exception e) {
                new File(path).delete();
                message = "Import failed: " + e.getMessage();
            }
            final String text = message;
            runOnUiThread(() -> {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                finish();
            });
        }).start();
    }

    /**
     * Decodes the video track onto GlFrameRenderer's surface, draws each frame through the VHS look
     * into an H.264 encoder's input surface and muxes the result; the audio track is copied as it
     * is.
     */
    static void reencode(Context context, Uri uri, String path, String date) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(context, uri, null);
        int videoTrack = -1;
        int audioTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && videoTrack < 0) {
                videoTrack = i;
            } else if (mime.startsWith("audio/") && audioTrack < 0) {
                audioTrack = i;
            }
        }
        if (videoTrack < 0) {
            extractor.release();
            throw new IOException("no video track");
        }
        MediaFormat input = extractor.getTrackFormat(videoTrack);
        int width = input.getInteger(MediaFormat.KEY_WIDTH);
        int height = input.getInteger(MediaFormat.KEY_HEIGHT);
        Rotation rotation = Rotation.fromDegrees(input.containsKey(MediaFormat.KEY_ROTATION)
                ? input.getInteger(MediaFormat.KEY_ROTATION) : 0);
        boolean turned = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        Size outputSize = turned ? new Size(height, width) : new Size(width, height);

        MediaFormat output = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                outputSize.getWidth(), outputSize.getHeight());
        output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        output.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        output.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface encoderInput = encoder.createInputSurface();
        encoder.start();

        // A recordable GLES 2 context drawing into the encoder's input surface.
        android.opengl.EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                0x3142 /* EGL_RECORDABLE_ANDROID */, 1, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        android.opengl.EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        android.opengl.EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoderInput,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        RecorderSettings look = new RecorderSettings();
        look.setDate(date);
        GlFrameRenderer renderer = new GlFrameRenderer(look);
        renderer.display = display;
        renderer.eglContext = eglContext;
        renderer.eglSurface = eglSurface;
        renderer.rotation = rotation;
        renderer.previewSize = new Size(width, height);
        renderer.outputSize = outputSize;

        MediaCodec decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        decoder.configure(input, renderer.surface, null, 0);
        decoder.start();
        extractor.selectTrack(videoTrack);
        MediaMuxer muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int muxerVideo = -1;
        int muxerAudio = -1;
        MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decodeDone = false;
        boolean encodeDone = false;
        while (!encodeDone) {
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decodeDone) {
                int index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US);
                if (index >= 0) {
                    boolean render = decoded.size > 0;
                    decoder.releaseOutputBuffer(index, render);
                    if (render) {
                        renderer.awaitFrame();
                        renderer.draw(decoded.presentationTimeUs * 1000);
                    }
                    if ((decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decodeDone = true;
                        encoder.signalEndOfInputStream();
                    }
                }
            }
            int index = encoder.dequeueOutputBuffer(encoded, decodeDone ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerVideo = muxer.addTrack(encoder.getOutputFormat());
                if (audioTrack >= 0) {
                    muxerAudio = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                }
                muxer.start();
            } else if (index >= 0) {
                if (encoded.size > 0 && (encoded.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(muxerVideo, encoder.getOutputBuffer(index), encoded);
                }
                encodeDone = (encoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                encoder.releaseOutputBuffer(index, false);
            }
        }
        if (muxerAudio >= 0) {
            extractor.unselectTrack(videoTrack);
            extractor.selectTrack(audioTrack);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            while ((sample.size = extractor.readSampleData(buffer, 0)) >= 0) {
                sample.presentationTimeUs = extractor.getSampleTime();
                sample.flags = extractor.getSampleFlags();
                muxer.writeSampleData(muxerAudio, buffer, sample);
                extractor.advance();
            }
        }
        muxer.stop();
        muxer.release();
        decoder.release();
        encoder.release();
        extractor.release();
        renderer.surface.release();
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);
    }
}

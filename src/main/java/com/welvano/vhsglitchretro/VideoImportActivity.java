/*
 * Lets the user pick a video, then re-encodes it through the VHS program into a new timestamped
 * MP4 under VHSEffect on external storage. onCreate opens the picker. onActivityResult either
 * finishes at once on a cancelled or empty result, or starts a worker thread that runs reencode
 * and registers the file with the gallery; on any exception the worker deletes the partial file
 * instead. The worker then posts a toast with the outcome and finishes the activity on the UI
 * thread. reencode pulls video samples through a decoder onto the renderer's surface, draws them
 * into an encoder surface and muxes the encoded frames, then copies the audio samples across
 * unchanged.
 */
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
import android.widget.Toast;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is not checked in onActivityResult, so any result that comes back is
        // treated as the pick.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without a Uri, ends the activity with no file made and no
        // toast.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // The result of mkdir is ignored; when the folder already exists, the path below still
        // works.
        File dir = new File(Environment.getExternalStorageDirectory() + "/VHSEffect");
        dir.mkdir();
        // The yyyyMM_dd-HHmmss name is the pattern Vidlist sorts on to show the newest recording
        // first.
        String path = dir + "/" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + ".mp4";
        // Re-encoding blocks for about the length of the video, so it runs on its own thread
        // rather than the UI thread.
        new Thread(() -> {
            String message = "Saved to " + path;
            try {
                reencode(this, data.getData(), path);
                // Reached only when reencode returned without throwing.
                CameraActivity.addVideoToGallery(getApplicationContext(), path);
            } catch (Exception e) {
                // Removes whatever the muxer had written, so a broken file is not left in the
                // folder.
                new File(path).delete();
                message = "Import failed: " + e.getMessage();
            }
            // message is reassigned in the catch, so this effectively final copy is what the
            // lambda can capture.
            String text = message;
            runOnUiThread(() -> {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                finish();
            });
        }).start();
    }

    // The decoder renders onto GlFrameRenderer's surface, which draws each frame through the VHS
    // look into the encoder's input surface; the muxer also takes a copy of the audio track.
    static void reencode(Context context, Uri uri, String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(context, uri, null);
        int videoTrack = -1;
        int audioTrack = -1;
        // Only the first video track and the first audio track are kept, and the else-if means one
        // track is never counted as both.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && videoTrack < 0) {
                videoTrack = i;
            } else if (mime.startsWith("audio/") && audioTrack < 0) {
                audioTrack = i;
            }
        }
        // A file with only audio, or with no tracks, fails here, and the worker thread reports the
        // message.
        if (videoTrack < 0) {
            throw new IOException("no video track");
        }
        MediaFormat input = extractor.getTrackFormat(videoTrack);
        Size size = new Size(input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT));
        // A missing KEY_ROTATION counts as 0, which gives NORMAL.
        Rotation rotation = Rotation.fromDegrees(input.containsKey(MediaFormat.KEY_ROTATION)
                ? input.getInteger(MediaFormat.KEY_ROTATION) : 0);
        // Quarter turns swap the sides: a 1920x1080 track with rotation 90 gives a 1080x1920
        // output, while 0 or 180 keeps 1920x1080.
        Size outputSize = rotation.degrees % 180 == 0 ? size : new Size(size.getHeight(), size.getWidth());
        MediaFormat output = MediaFormat.createVideoFormat("video/avc", outputSize.getWidth(), outputSize.getHeight());
        // COLOR_FormatSurface is what lets the encoder take its input from createInputSurface
        // below instead of from byte buffers.
        output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The encoder targets 6,000,000 bits per second at 30 frames per second, with a key frame
        // every 1 second.
        output.setInteger(MediaFormat.KEY_BIT_RATE, 6000000);
        output.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
        // The input surface can only be created after configure and before start, which is why
        // encoder.start comes later.
        encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        var display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The two version numbers written into the throwaway arrays are not used.
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        EGLConfig[] config = new EGLConfig[1];
        // 0x3142 is EGL_RECORDABLE_ANDROID.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 0x3142, 1,
                EGL14.EGL_NONE}, 0, config, 0, 1, new int[1], 0);
        var eglContext = EGL14.eglCreateContext(display, config[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        var eglSurface = EGL14.eglCreateWindowSurface(display, config[0], encoder.createInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        // Makes the encoder's input surface the current draw target for the renderer made below.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        // GlFrameRenderer makes GL calls as it is made, so the context is current first.
        GlFrameRenderer renderer = new GlFrameRenderer(VideoItemUtil.fromItem(VideoItemUtil.VHS, context));
        renderer.display = display;
        renderer.eglContext = eglContext;
        renderer.eglSurface = eglSurface;
        renderer.rotation = rotation;
        // previewSize is given the track's size as stored, and outputSize the size after rotation.
        renderer.previewSize = size;
        renderer.outputSize = outputSize;
        encoder.start();
        MediaCodec decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        // Passing renderer.surface makes the decoder hand its frames to that surface rather than
        // to readable output buffers.
        decoder.configure(input, renderer.surface, null, 0);
        decoder.start();
        // With only the video track selected, readSampleData below returns video samples alone;
        // audio is read in a second pass.
        extractor.selectTrack(videoTrack);
        MediaMuxer muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int muxerVideo = -1;
        int muxerAudio = -1;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decodeDone = false;
        boolean encodeDone = false;
        while (!encodeDone) {
            // Each pass of the loop feeds at most one input buffer, drains at most one decoded
            // frame and takes at most one encoder result; the 10000 timeouts are in microseconds,
            // which is 10 ms.
            int index = inputDone ? -1 : decoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                int read = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                // Past the last sample, readSampleData returns a negative count; that pass queues
                // an empty buffer flagged end of stream, and Math.max keeps the size at 0 instead
                // of the negative count.
                inputDone = read < 0;
                decoder.queueInputBuffer(index, 0, Math.max(read, 0), extractor.getSampleTime(),
                        inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                extractor.advance();
            }
            index = decodeDone ? -1 : decoder.dequeueOutputBuffer(info, 10000);
            if (index >= 0) {
                // Passing true sends the frame to the renderer's surface. Empty buffers, such as a
                // bare end-of-stream one, are dropped, and no frame is awaited or drawn for them
                // because none would arrive.
                decoder.releaseOutputBuffer(index, info.size > 0);
                if (info.size > 0) {
                    renderer.awaitFrame();
                    // Presentation time goes from microseconds to nanoseconds: 33,333 µs becomes
                    // 33,333,000 ns.
                    renderer.draw(info.presentationTimeUs * 1000);
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decodeDone = true;
                    // The encoder's input is a surface, so its end of stream is signalled here
                    // rather than with a flagged buffer.
                    encoder.signalEndOfInputStream();
                }
            }
            // Until the decoder finishes, the encoder is only polled so the loop keeps feeding
            // input; after that, each pass waits up to 10 ms for the remaining output.
            index = encoder.dequeueOutputBuffer(info, decodeDone ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // MediaMuxer needs every track added before start, so the audio track is added
                // here as well, even though its samples are written after the video.
                muxerVideo = muxer.addTrack(encoder.getOutputFormat());
                if (audioTrack >= 0) {
                    muxerAudio = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                }
                muxer.start();
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the format given to addTrack already
                // carries that data; empty buffers have nothing to write.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(muxerVideo, encoder.getOutputBuffer(index), info);
                }
                // The loop ends on the encoder's end-of-stream buffer, which follows the
                // signalEndOfInputStream call.
                encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                encoder.releaseOutputBuffer(index, false);
            }
        }
        if (muxerAudio >= 0) {
            // The extractor is switched to the audio track and rewound to the start, so the audio
            // is copied without re-encoding.
            extractor.unselectTrack(videoTrack);
            extractor.selectTrack(audioTrack);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // 1 << 20 is 1,048,576 bytes, and each audio sample must fit in this buffer.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            // The sample size is stored in info.size, and the loop stops when readSampleData
            // returns a negative count at the end of the track.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, info.size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(muxerAudio, buffer, info);
                extractor.advance();
            }
        }
        muxer.release();
        decoder.release();
        encoder.release();
        extractor.release();
        EGL14.eglTerminate(display);
    }
}

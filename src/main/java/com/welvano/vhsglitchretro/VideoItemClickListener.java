package com.welvano.vhsglitchretro;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final CameraActivity activity;
    final List<VideoItemUtil> videos;

    VideoItemClickListener(CameraActivity activity, List<VideoItemUtil> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the settings built from the tapped item to the live recorder. Taps are ignored
        // while no recorder exists.
        if (this.activity.recorder != null) {
            this.activity.recorder.applySettings(VideoItemUtil.fromItem(this.videos.get(position), this.activity.getApplicationContext()));
        }
    }
}

package com.welvano.vhsglitchretro;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final CameraActivity activity;
    final List videos;

    VideoItemClickListener(CameraActivity activity, List videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the settings built from the tapped item to the live recorder. Taps are ignored
        // while no recorder exists. videos must hold VideoItemUtil elements or the cast fails.
        if (this.activity.recorder != null) {
            this.activity.recorder.applySettings(VideoItemUtil.fromItem((VideoItemUtil)this.videos.get(position), this.activity.getApplicationContext()));
        }
    }
}

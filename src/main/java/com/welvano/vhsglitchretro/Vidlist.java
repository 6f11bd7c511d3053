/*
 * Shows the .mp4 files in VHSEffect as a list, newest first, and plays the tapped one in the
 * VideoView on the same screen.
 */
package com.welvano.vhsglitchretro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.delapanmm.retrocam.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The PLAY list: the recordings in VHSEffect, played on the same screen. */
public class Vidlist extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidlist);
        File dir = new File(Environment.getExternalStorageDirectory() + "/VHSEffect");
        // File.list returns null when the folder is missing or unreadable; that case becomes an
        // empty list, which shows the empty view.
        String[] found = dir.list((d, name) -> name.endsWith(".mp4"));
        // Names are yyyyMM_dd-HHmmss, so the reverse name order puts the newest first.
        final String[] names = found == null ? new String[0] : found;
        Arrays.sort(names, Collections.reverseOrder());
        ListView list = findViewById(R.id.videos);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        final VideoView player = findViewById(R.id.player);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same sorted array the adapter shows, so the tapped row and the
            // played file match.
            player.setVideoPath(new File(dir, names[position]).getAbsolutePath());
            player.start();
        });
    }
}

/*
 * Holds recording options as public fields for a caller to fill in. The constructor takes the
 * activity, its resources and the preview view. lensFacing starts as BACK, the sizes as 0 and the
 * flags as false, while listener and filter stay null until set.
 */
package com.welvano.vhsglitchretro.recorder;

import android.app.Activity;
import android.content.res.Resources;

import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

public class RecorderBuilder {
    public Activity activity;
    public Resources resources;
    public CameraPreviewView glSurfaceView;
    public RecorderListener listener;
    public int fileWidth;
    public int fileHeight;
    public int cameraWidth;
    public int cameraHeight;
    public CameraFacing lensFacing = CameraFacing.BACK;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public boolean mute;
    public boolean recordNoFilter;
    public GlProgram filter;

    public RecorderBuilder(Activity activity, CameraPreviewView glSurfaceView) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.glSurfaceView = glSurfaceView;
    }
}

package com.welvano.vhsglitchretro.gl;

/**
 * A Runnable, so release can be posted to the thread that owns the GL context.
 */
public final class RenderReleaseRunnable implements Runnable {
    private final GlRenderThread renderer;

    public RenderReleaseRunnable(GlRenderThread renderer) {
        this.renderer = renderer;
    }

    /**
     * Queued on the preview's GL thread, where the renderer's GL objects live.
     */
    @Override
    public final void run() {
        this.renderer.release();
    }
}

package com.android.gallery3d.ui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB565 (or better) config with no depth buffer and the fewest extra bits.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int[] SPEC = {
            EGL10.EGL_RED_SIZE, 5,
            EGL10.EGL_GREEN_SIZE, 6,
            EGL10.EGL_BLUE_SIZE, 5,
            EGL10.EGL_ALPHA_SIZE, 0,
            EGL10.EGL_NONE
    };

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, SPEC, null, 0, count) || count[0] <= 0)
            throw new RuntimeException("no EGL config");
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, SPEC, configs, configs.length, count);
        EGLConfig best = configs[0];
        int bestScore = Integer.MAX_VALUE;
        int[] value = new int[1];
        for (EGLConfig config : configs) {
            int score = 0;
            for (int attribute : new int[]{EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE,
                    EGL10.EGL_ALPHA_SIZE}) {
                egl.eglGetConfigAttrib(display, config, attribute, value);
                score += value[0];
            }
            if (score < bestScore) {
                bestScore = score;
                best = config;
            }
        }
        return best;
    }
}

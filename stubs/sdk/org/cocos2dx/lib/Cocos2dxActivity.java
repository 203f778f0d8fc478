package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this build). No engine
 * draws on the surface view it is given; with no GL thread, runOnGLThread runs the task at once.
 */
public class Cocos2dxActivity extends Activity {

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view) {
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}

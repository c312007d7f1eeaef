/*
 * Stand-in for the cocos2d-x engine's GL view. There is no renderer here: the events queued for
 * the GL thread run in order on the main looper, and the multiple-touch flag is only kept.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());
    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);
        mGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mGLSurfaceView;
    }

    @Override
    public void queueEvent(final Runnable runnable) {
        mGLThread.post(runnable);
    }

    public boolean isMultipleTouchEnabled() {
        return mMultipleTouchEnabled;
    }

    public void setMultipleTouchEnabled(boolean multipleTouchEnabled) {
        mMultipleTouchEnabled = multipleTouchEnabled;
    }
}

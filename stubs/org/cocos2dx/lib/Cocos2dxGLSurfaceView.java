/*
 * Stand-in for the Cocos2d-x engine's GL surface view: a plain SurfaceView with no GL thread,
 * so the EGL config and the renderer it is given are not used.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
    }
}

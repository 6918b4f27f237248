/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project).
 * It only gives the game's main screen what it builds on: onCreate calls init(), and
 * onCreateView() makes the surface view. No GL thread, no native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Empty here, unlike Cocos2d-x, whose init() builds the layout and the surface view.
     */
    public void init() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}

/*
 * Stand-in for the Cocos2d-x engine's renderer: it draws nothing.
 */
package org.cocos2dx.lib;

/**
 * Unlike Cocos2d-x's, it implements no GLSurfaceView.Renderer.
 */
public class Cocos2dxRenderer {
}

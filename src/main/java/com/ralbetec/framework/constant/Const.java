/*
 * Shared static screen flags and game-view dimensions. The boolean flags are read by name through
 * ReflectFrameworkConstUtil, so a renamed field makes that lookup return false.
 */
package com.ralbetec.framework.constant;

/**
 * 框架常量，FrameworkActivity.init() 会写入屏幕和游戏视图的尺寸
 */
public class Const {

    public static boolean FULL_SCREEN = false;
    public static boolean SCREEN_PROTRAIT = false;
    public static boolean TV = false;

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int BASE_WIDTH;
    public static int BASE_HEIGHT;
    public static int GAMEVIEW_LEFT_MARGIN;
    public static int GAMEVIEW_TOP_MARGIN;
    public static int GAMEVIEW_WIDTH;
    public static int GAMEVIEW_HEIGHT;
}

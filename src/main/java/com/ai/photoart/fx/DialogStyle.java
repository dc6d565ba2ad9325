/*
 * Two integer constants for dialog styles: normal is 0, fullscreen is 1.
 */
package com.ai.photoart.fx;

public class DialogStyle {

    public static final int STYLE_NORMAL = 0;


    public static final int STYLE_FULLSCREEN = 1;
}

/*
 * Builds an effect whose vertex and fragment shaders are GLSL sources read from the app's assets
 * in the gray folder.
 */
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

import com.laifeng.sopcastsdk.video.GLSLFileUtils;

/**
 * Video capture GrayEffect
 */
public class GrayEffect extends Effect {

    public GrayEffect(Context context) {
        super.setShader(
                GLSLFileUtils.getFileContextFromAssets(context, "gray/vertexshader.glsl"),
                GLSLFileUtils.getFileContextFromAssets(context, "gray/fragmentshader.glsl"));
    }
}

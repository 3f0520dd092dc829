/*
 * Builds an effect whose vertex and fragment shaders are GLSL sources read from the app's assets
 * in the null folder.
 */
package com.laifeng.sopcastsdk.video.effect;

import android.content.Context;

import com.laifeng.sopcastsdk.video.GLSLFileUtils;

/**
 * Video capture NullEffect
 */
public class NullEffect extends Effect {

    public NullEffect(Context context) {
        super.setShader(
                GLSLFileUtils.getFileContextFromAssets(context, "null/vertexshader.glsl"),
                GLSLFileUtils.getFileContextFromAssets(context, "null/fragmentshader.glsl"));
    }
}

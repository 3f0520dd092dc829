// Stand-in for the SopCast live SDK (com.laifeng.sopcastsdk): the parts its classes in the app's source use.
// Base of the capture effects: holds the vertex and fragment shader sources of the effect.
package com.laifeng.sopcastsdk.video.effect;

public class Effect {

    private String vertexShader;
    private String fragmentShader;

    public void setShader(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }
}

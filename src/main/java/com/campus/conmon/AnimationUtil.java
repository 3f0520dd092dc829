/*
 * Global pair of animation values that setLayout assigns together and clear resets to 0.
 */
package com.campus.conmon;

public class AnimationUtil {
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;
    
    public static void setLayout(int in,int out){
        ANIM_IN = in;
        ANIM_OUT = out;
    }
    
    public static void clear(){
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }
}

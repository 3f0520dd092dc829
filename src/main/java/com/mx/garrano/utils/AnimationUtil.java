/*
 * Slides views in and out vertically by one view height using TranslateAnimation, through one
 * shared instance obtained from with(). The show methods make a hidden view visible and animate it
 * into place from above or below. The hide methods animate a visible view out and set it GONE when
 * the animation ends. The animating flag belongs to the single instance, so while any hide
 * animation runs, every further hide call on any view is ignored.
 */
package com.mx.garrano.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static AnimationUtil instance;
    private boolean animating = false;
    /**
     * Lazily creates the shared instance on first call; the lock is taken only while it is still
     * null.
     */
    public static AnimationUtil with(){
        if(instance == null){
            synchronized (AnimationUtil.class) {
                if (instance == null) {
                    instance = new AnimationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only for a view that is not visible; a visible view is left as it is. Y goes from -1
     * (one own height above) to 0, so the view drops down into place.
     */
    public void topMoveToViewLocation(final View view, long duration) {
        if(view.getVisibility()!= View.VISIBLE){
            view.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(duration);
            view.clearAnimation();
            // setAnimation schedules the animation to run when the view is next drawn rather than
            // starting it at once.
            view.setAnimation(anim);
        }

    }

    /**
     * Mirror of topMoveToViewLocation: starts one height below (Y = 1) and rises into place.
     * Neither show method checks or sets animating.
     */
    public void bottomMoveToViewLocation(final View view, long duration) {
        if(view.getVisibility()!= View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(duration);
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    public void moveToViewTop(final View view, long duration) {
        // Skips hidden views and any call made while a hide animation is in progress on any view.
        if (view.getVisibility() != View.VISIBLE || animating) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f);
        anim.setDuration(duration);
        view.clearAnimation();
        view.setAnimation(anim);
        // GONE is applied only at the end, so the view keeps its layout space while it slides up
        // by its own height.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Same as moveToViewTop, but the view slides down to Y = 1 (one height below) before hiding.
     */
    public void moveToViewBottom(final View view, long duration) {
        if (view.getVisibility() != View.VISIBLE || animating) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(duration);
        view.clearAnimation();
        view.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}

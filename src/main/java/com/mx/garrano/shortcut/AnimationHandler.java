/*
 * Slides a ShortcutMenu's grid up from below and back down, fading it in and out, and tracks
 * whether an animation is running. setMenu must be called before use. animateMenuOpening throws
 * NullPointerException without a menu, while animateMenuClosing returns quietly. Both animations
 * move by one screen height over DURATION ms with fillAfter. Closing hides the grid and footer
 * when it ends, and opening shows them. Callers can use isAnimating to ignore input while a move
 * is in progress.
 */
package com.mx.garrano.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHandler {
	private int screenHeight;
	/**
	 * Milliseconds for both directions; static and not final, so a change affects every instance.
	 */
	protected static int DURATION = 400;
	protected static final int LAG_BETWEEN_ITEMS = 20;
	protected ShortcutMenu menu;
	private boolean animating;

	public AnimationHandler(Context context) {
		setAnimating(false);
		// Taken once at construction and used as the travel distance in pixels.
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public void animateMenuClosing() {
		if (null == menu || null == menu.mFootContainerView) {
			// Do Nothing...
			return;
		}
		setAnimating(true);
		AnimationSet moveDownAnimSet = new AnimationSet(true);
		TranslateAnimation moveDown = new TranslateAnimation(0, 0, 0,
				screenHeight);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		moveDownAnimSet.addAnimation(moveDown);
		moveDownAnimSet.addAnimation(fadeOut);
		moveDownAnimSet.setDuration(DURATION);
		moveDownAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
		moveDownAnimSet.setFillAfter(true);
		moveDownAnimSet.setAnimationListener(new Animation.AnimationListener() {

			@SuppressLint("NewApi")
			public void onAnimationEnd(Animation animation) {
				// Restores the view's own translation and alpha before hiding both views, so the
				// next opening starts from clean property values.
				menu.mGridView.setTranslationY(0);
				menu.mGridView.setAlpha(1);
				menu.mGridView.setVisibility(View.GONE);
				menu.mFootContainerView.setVisibility(View.GONE);
				setAnimating(false);
			}

			public void onAnimationRepeat(Animation animation) {
				setAnimating(true);
			}

			public void onAnimationStart(Animation animation) {
				setAnimating(true);
			}

		});
		menu.mGridView.startAnimation(moveDownAnimSet);
	}

	@SuppressLint("NewApi")
	public void animateMenuOpening() {
		if (menu == null) {
			throw new NullPointerException("动画控制器不能为null");
		}
		setAnimating(true);
		// The footer is shown at once, while the grid becomes visible only when its animation
		// starts.
		menu.mFootContainerView.setVisibility(View.VISIBLE);
		// Create Animation
		AnimationSet moveUpAnimSet = new AnimationSet(true);
		TranslateAnimation moveUpAnim = new TranslateAnimation(0, 0,
				screenHeight, 0);
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		moveUpAnimSet.addAnimation(moveUpAnim);
		moveUpAnimSet.addAnimation(fadeIn);
		moveUpAnimSet.setDuration(DURATION);
		// A tension of 0.8 lets the grid pass its final position slightly and settle back.
		moveUpAnimSet.setInterpolator(new OvershootInterpolator(0.8f));
		moveUpAnimSet.setFillAfter(true);
		moveUpAnimSet.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				setAnimating(false);
			}

			public void onAnimationRepeat(Animation animation) {
				setAnimating(true);
			}

			public void onAnimationStart(Animation animation) {
				menu.mGridView.setVisibility(View.VISIBLE);
				setAnimating(true);
			}

		});
		menu.mGridView.startAnimation(moveUpAnimSet);
	}

	/**
	 * Requires setMenu first; it hides both views so the menu starts closed.
	 */
	public void init() {
		menu.mGridView.setVisibility(View.GONE);
		menu.mFootContainerView.setVisibility(View.GONE);
	}

	public boolean isAnimating() {
		return animating;
	}
	protected void setAnimating(boolean animating) {
		this.animating = animating;
	}
	public void setMenu(ShortcutMenu menu) {
		this.menu = menu;
	}
}

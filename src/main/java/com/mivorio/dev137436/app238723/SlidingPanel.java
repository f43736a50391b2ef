/*
 * A LinearLayout that reads its animation duration from the SlidingPanel styled attributes and
 * loads the fade animation when it is built; it holds an open flag and an animation listener whose
 * callbacks do nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	/**
	 * 300 ms unless the layout attribute overrides it in the constructor.
	 */
	private int durationMillis = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

	public SlidingPanel(final Context context, final AttributeSet attributes) {
		super(context, attributes);
		final TypedArray typedArray = context.obtainStyledAttributes(
				attributes, R.styleable.SlidingPanel, 0, 0);

		// Index 0 is the first attribute of R.styleable.SlidingPanel; 300 ms when the attribute is
		// not set.
		durationMillis = typedArray.getInt(0, 300);
		// The TypedArray is pooled by the framework, so it is recycled as soon as the value has
		// been read.
		typedArray.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);		
		
		String msg = "SlidingPanel construct isOpen: " + isOpen;
	}
	
    Animation.AnimationListener animationListener = 
    		new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};	
}

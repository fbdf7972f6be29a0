package com.talnetra.luoyang.tianxia.teacherapp.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Spins a loading image: creating one starts an endless rotation about the image's centre. Callers hide the image's
 * overlay when loading ends.
 */
public class LoadingAnimator {

	public LoadingAnimator(ImageView image, Context context) {
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		image.startAnimation(rotate);
	}
}

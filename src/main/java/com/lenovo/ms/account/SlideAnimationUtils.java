package com.lenovo.ms.account;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations for buttons that enter from an edge of their parent.
 */
public class SlideAnimationUtils {

	/**
	 * edge: 0 from the left, 1 from the right, 2 from the top, 3 from the bottom; any other value
	 * stays in place.
	 */
	public static Animation createAnimation(long duration, int edge) {
		float fromX = 0.0f;
		float fromY = 0.0f;
		switch (edge) {
		case 0:
			fromX = -1.0f;
			break;
		case 1:
			fromX = 1.0f;
			break;
		case 2:
			fromY = -1.0f;
			break;
		case 3:
			fromY = 1.0f;
			break;
		default:
			break;
		}
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		return animation;
	}
}

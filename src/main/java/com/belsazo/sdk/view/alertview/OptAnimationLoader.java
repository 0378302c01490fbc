package com.belsazo.sdk.view.alertview;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads an anim resource. An anim file whose root is &lt;set&gt; gives an AnimationSet, which is
 * what MusicMixActivity casts the result to.
 */
public class OptAnimationLoader {

	/**
	 * Throws Resources.NotFoundException when the id is not an anim resource.
	 */
	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		// Each call inflates a new Animation, so the caller may change and start the result
		// freely.
		return AnimationUtils.loadAnimation(context, id);
	}
}

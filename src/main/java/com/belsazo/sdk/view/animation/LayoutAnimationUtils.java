/*
 * Builds two reusable LayoutAnimationControllers that a ViewGroup can use to animate its children
 * as they are laid out. Both wrap an AnimationSet that shares one interpolator across its child
 * animations. The slide-in controller fades and slides each child in from the right, one child
 * after another in order. The modal controller fades each child in while scaling it in three timed
 * stages, with children started in random order.
 */
package com.belsazo.sdk.view.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class LayoutAnimationUtils {

    /**
     * 一组动画，有透明度和滑入的动画组合
     *
     */
    public static LayoutAnimationController getSlideLeftInAnimationController() {
        int duration = 400;
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        // RELATIVE_TO_SELF 1.0f on the X start means the child's own width, so a 200 px wide child
        // starts 200 px to the right. The Y values stay at 0.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(duration);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set,
                0.4f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * 模拟出的进入modal窗口的伸缩动画
     *
     */
    public static LayoutAnimationController getModalInAnimationController() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(90);
        set.addAnimation(animation);

        // A pivot of 0.5 RELATIVE_TO_SELF on both axes scales around the child's centre, so the
        // child grows and shrinks in place.
        animation = new ScaleAnimation(0.7f, 1.05f, 0.7f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(135);
        set.addAnimation(animation);

        animation = new ScaleAnimation(1.05f, 0.95f, 1.05f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(105);
        // The start offset equals the previous stage's 135 ms duration, so this stage begins when
        // that one ends.
        animation.setStartOffset(135);
        set.addAnimation(animation);

        animation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(60);
        // 240 is 135 + 105, the end of the second stage.
        animation.setStartOffset(240);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set,
                0.5f);
        // ORDER_RANDOM picks the order in which children receive their start delays at random.
        // With a 0.5 delay factor, start times are spaced at half the set's duration.
        controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
        return controller;

    }
}

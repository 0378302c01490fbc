/*
 * Shows a full-screen translucent dialog with two image buttons, finish and continue. When either
 * button is tapped, the dialog reports the tap to a caller-supplied listener. Each button plays an
 * enter animation when the dialog is built and an exit animation after a tap. The dialog dismisses
 * itself only when the continue button's exit animation ends, so it stays on screen while the
 * buttons animate out.
 */
package com.belsazo.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * 自定义dialog，继续或者完成
 */
public class ContinueFinishDialog extends Dialog implements View.OnClickListener {
    private Context mContext;//上下文
    private ImageView btn_finish;//完成按钮
    private ImageView btn_continue;//继续按钮
    private OnButtonClickListener mButtonClickListener;//点击监听接口

    /**
     * The listener is stored before init runs. It may be null, in which case taps only play the
     * exit animation. The touchListener field is already assigned by the time init runs, because
     * Java runs field initializers before the rest of the constructor body.
     */
    public ContinueFinishDialog(Context context, OnButtonClickListener listener) {
        super(context, R.style.translucent_dialog);
        this.mButtonClickListener = listener;
        init(context);
    }

    private void init(Context context) {//初始化
        mContext = context;
        // Touching outside the buttons does not close the dialog, so the only ways out are the two
        // buttons or the back key.
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_continue_finish, null);
        btn_continue = (ImageView) contentView.findViewById(R.id.btn_continue);
        btn_finish = (ImageView) contentView.findViewById(R.id.btn_finish);
        btn_continue.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_continue.setOnTouchListener(touchListener);
        btn_finish.setOnTouchListener(touchListener);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // The window is sized to the full display width and height in pixels, so the translucent
        // style covers the whole screen.
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        dialogWindow.setAttributes(lp);
        // Enter animations start on the buttons right after the content view is set. They play
        // when the dialog is first drawn.
        dialogEnterAnimation();//设置动画
    }

    @Override
    public void onClick(View v) {//按钮点击事件
        // The listener callback runs first, then the exit animation. The callback therefore fires
        // before the dialog is dismissed, not after.
        switch (v.getId()) {
            case R.id.btn_finish://点击完成时，调用点击监听的runFinish方法
                if (mButtonClickListener != null)
                    mButtonClickListener.runFinish();
                break;
            case R.id.btn_continue://点击继续时，调用点击监听的runContinue方法
                if (mButtonClickListener != null)
                    mButtonClickListener.runContinue();
                break;
            default:
                break;
        }

        dialogExitAnimation();//执行离场动画
    }

    /**
     * 按钮点击监听接口
     *
     */
    public interface OnButtonClickListener {
        void runFinish();

        void runContinue();
    }

    /**
     * 两个按钮的触摸事件，用一个公用的触摸响应事件
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast holds because this listener is attached only to the two ImageView buttons.
            ImageView imageView = (ImageView) v;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.setAlpha(0.7f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                imageView.setAlpha(1F);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageView.setAlpha(1F);
            }
            return false;
        }
    };

    /**
     * dialog弹出动画
     *
     */
    private void dialogEnterAnimation() {
        Animation finishAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.dialog_continue_finish_finish_in);
        Animation continueAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.dialog_continue_finish_continue_in);
        btn_finish.startAnimation(finishAnimation);
        btn_continue.startAnimation(continueAnimation);
    }

    /**
     * dialog消失动画
     *
     */
    private void dialogExitAnimation() {
        Animation finishAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.dialog_continue_finish_finish_out);
        Animation continueAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.dialog_continue_finish_continue_out);
        btn_finish.startAnimation(finishAnimation);
        btn_continue.startAnimation(continueAnimation);

        continueAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {//动画执行完毕之后，dialog消失
                ContinueFinishDialog.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}

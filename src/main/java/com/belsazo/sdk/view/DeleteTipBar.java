/*
 * Shows a deletion result bar that slides in from the top or bottom, then either dismisses itself
 * after three seconds and reports onDo, or fades out on a tap and reports onUndo.
 * smoothShowMessage makes the bar visible, plays the fade-in and posts a delayed message to a
 * handler. That handler holds only a weak reference to the bar and calls startFadeOut when the
 * message arrives. A tap removes the pending message and plays the fade-out instead. The animation
 * listeners keep bFadeIn and bFadeOut current, so a new show or a tap can cancel a running
 * animation first, and the fade-out's end hides the bar.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsazo.sdk.R;

import java.lang.ref.WeakReference;

/******************************************************
 *
 * 删除列表项后，显示删除结果的自定义控件
 *
 ******************************************************/
public class DeleteTipBar extends RelativeLayout {
    private TextView textMsg;
    private View mBar;
    private OnUndoListener undoListener;
    private OnDoListener doListener;
    /**
     * Both animations are loaded by initAnimation for the current type and replaced on every
     * setAnimationType call, which attaches fresh listeners to them.
     */
    private Animation anim_fade_in;
    private Animation anim_fade_out;

    public static final int ANIMATION_TYPE_POS_TOP = 0;
    public static final int ANIMATION_TYPE_POS_BOTTOM = 1;
    
    /**
     * initAnimation uses this to pick its resources: ANIMATION_TYPE_POS_BOTTOM loads the bottom
     * animations and any other value loads the top ones.
     */
    private int iAnimationType = ANIMATION_TYPE_POS_BOTTOM;
    
    //进入动画是否正在播放中
    private boolean bFadeIn = false;
    //淡出动画是否正在播放中
    private boolean bFadeOut = false;
    
    //用于发送显示超时事件的handler对象
    private MyHandler myHandler = new MyHandler(this);

    /**
     * 定义的undo监听器接口，供使用该控件的Activity等设置回调实现处理
     *
     */
    public interface OnUndoListener{
        void onUndo();
    }

    public interface OnDoListener{
        void onDo();
    }
    
    public DeleteTipBar(Context context) {
        super(context);
        init();
    }
    
    public DeleteTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 of AnimationType defaults to 1 (bottom) when it is absent, and it is
        // read before init so initAnimation loads the matching animations.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnimationType);
        iAnimationType = a.getInt(0, 1);
        a.recycle();
        init();
    }

    public void setOnUndoListener(OnUndoListener listener){
        undoListener = listener;
    }

    public void setOnDoListener(OnDoListener listener){
        doListener = listener;
    }
    
	/**
     * 释放资源
     *
     */
    public void releaseResource() {
    	// Messages still arrive but handleMessage ignores them, so no onDo is reported after
    	// release.
    	myHandler.setDiscardMsgFlag(true);
    }
    
    /**
     * 初始化动画效果
     *
     */
    private void initAnimation() {
    	
    	switch(iAnimationType) {
		case ANIMATION_TYPE_POS_BOTTOM:
			anim_fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_bottom_fade_in);
			anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_bottom_fade_out);
			break;
		default:
			anim_fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_top_fade_in);
			anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_top_fade_out);
    	}
    	
    	anim_fade_in.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				bFadeIn = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bFadeIn = false;
			}
		});
    	
    	anim_fade_out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				bFadeOut = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bFadeOut = false;
				// The bar is hidden only once the fade-out has finished, whether a tap or the
				// timeout started it.
				HideInfo();
			}
		});
    }
    
    /**
     * 设置定制的动画类型，是从上层弹出还是从底层弹出
     * @param animationtype 动画类型
     * @see #ANIMATION_TYPE_POS_TOP
     * @see #ANIMATION_TYPE_POS_BOTTOM
     */
    public void setAnimationType(int animationtype) {
    	iAnimationType = animationtype;
    	// Both animations are reloaded, so the new type takes effect from the next show.
    	initAnimation();
    }
    
    /**
     * 获取当前的动画类型
     * @return 当前的动画类型
     * @see #ANIMATION_TYPE_POS_TOP
     * @see #ANIMATION_TYPE_POS_BOTTOM
     */
    public int getAnimatonType() {
    	return iAnimationType;
    }

    private void init() {    
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so the delete_msg and deleteTipBar lookups
        // below find its children directly.
        mInflater.inflate(R.layout.delete_tip_bar,this);
        textMsg = (TextView)findViewById(R.id.delete_msg);
        mBar = findViewById(R.id.deleteTipBar);
        mBar.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	// A tap while the bar is fading out is ignored, because onDo or onUndo has already
            	// been reported
            	if (bFadeOut || mBar.getAnimation() == anim_fade_out)
            		return;
            	// Dismissal runs before onUndo, so the timeout is already cancelled when the
            	// listener runs.
            	startDisapear();
                if (undoListener != null)
                    undoListener.onUndo();
            }
        });
        initAnimation();
    }

    private void startDisapear() {
    	// Removing the timeout first stops the handler from later calling startFadeOut and
    	// reporting onDo after an undo.
    	myHandler.removeMessages(MyHandler.MSG_AUTO_DISAPEAR);
    	if(bFadeIn){
    		anim_fade_in.cancel();
    	}
    	if(bFadeOut){
    		anim_fade_out.cancel();
    	}
    	mBar.startAnimation(anim_fade_out);
    }
    
    /**
     * 平滑显示提示信息条，并在一段时间后自动消失
     *
     */
    public void smoothShowMessage() {
    	if(bFadeIn){
    		anim_fade_in.cancel();
    	}
    	if(bFadeOut){
    		anim_fade_out.cancel();
    	}
    	
    	showInfo();
        mBar.startAnimation(anim_fade_in);
    	
    	// Removing first leaves only one pending timeout, so repeated calls give a single onDo
    	// 3000 ms after the last call.
    	myHandler.removeMessages(MyHandler.MSG_AUTO_DISAPEAR);
    	myHandler.sendEmptyMessageDelayed(MyHandler.MSG_AUTO_DISAPEAR, 3000);
    }

    /**
     * 设置提示信息条的信息内容
     *
     */
    public void setMessage(String msg){
        textMsg.setText(msg);
        // The text is replaced and the bar hidden at once; smoothSetAndShowMessage then brings it
        // back with the fade-in.
        HideInfo();
    }
    
    public void smoothSetAndShowMessage(String msg) {
    	setMessage(msg);
    	smoothShowMessage();
    }

    /**
     * 获得提示信息条当前显示的信息内容
     * 
     * @return 提示信息内容字符串
     */
    public String getMessage() {
    	return textMsg.getText().toString();
    }
    
    /**
     * 立即显示提示信息条
     *
     */
    public void showInfo(){
        mBar.setVisibility(View.VISIBLE);
    }

    /**
     * 立即隐藏提示信息条
     *
     */
    public void HideInfo(){
        mBar.setVisibility(View.GONE);
    }
    
    private void startFadeOut() {
        // onDo is reported before the fade-out starts, and once it has started the click handler
        // sees anim_fade_out as the bar's animation and ignores a late tap.
        if (doListener != null)
            doListener.onDo();
    	mBar.startAnimation(anim_fade_out);
    }

    
    /************* 内部私有类 MyHandler 定义 *************/
    
    private static class MyHandler extends Handler  {
    	/**
    	 * The value only has to be distinct among this handler's messages.
    	 */
    	private final static int MSG_AUTO_DISAPEAR = 10;
    	private boolean bDiscardMsg = false;
    	/**
    	 * Weak so that a pending delayed message does not keep the bar alive; after the bar is
    	 * collected, handleMessage passes messages to the base class without acting on them.
    	 */
    	WeakReference<DeleteTipBar> mDeleteTipBar;
    	
    	public MyHandler(DeleteTipBar deleteTipBar) {
    		mDeleteTipBar = new WeakReference<DeleteTipBar>(deleteTipBar);
    		bDiscardMsg = false;
    	}
    	
    	public void setDiscardMsgFlag(boolean bDiscard) {
    		bDiscardMsg = bDiscard;
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		DeleteTipBar deleteTipBar = mDeleteTipBar.get();
    		
    		if(bDiscardMsg || deleteTipBar == null) {
    			super.handleMessage(msg);
    		}
    		else {
	    		switch(msg.what) {
	    		case MSG_AUTO_DISAPEAR:
	    			deleteTipBar.startFadeOut();
	    			break;
	    		}
	    		super.handleMessage(msg);
    		}
    	}
    }
}

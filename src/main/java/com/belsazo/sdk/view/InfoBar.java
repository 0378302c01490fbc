/*
 * Shows a one-line status text inside an inflated layout, coloured by message type, either at once
 * or with a fade-in followed by a delayed fade-out. setMessage restyles and sets the text but
 * leaves it hidden, so showMessage or smoothShowMessage then make it visible. smoothShowMessage
 * posts a delayed MSG_ERROR_DISAPEAR to the inner handler, whose arrival starts the fade-out, and
 * the fade-out listener hides the text when the animation ends. The bFadeIn and bFadeOut flags,
 * kept by the animation listeners, let a new show stop an animation still running.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.BelsazoConstant;

import java.lang.ref.WeakReference;

public class InfoBar extends LinearLayout{
	public static final int ANIMATION_TYPE_POS_TOP		= 0;
	public static final int ANIMATION_TYPE_POS_BOTTOM	= 1;
	
	public static final int MSG_TYPE_INFO				= 0;
	public static final int MSG_TYPE_WARNING			= 1;
	public static final int MSG_TYPE_ERROR				= 2;
	
	/**
	 * Holds the bar only weakly so a queued delayed message does not keep a detached view alive;
	 * once the discard flag is set or the bar has been collected, messages pass through without
	 * action.
	 */
	private static class MyHandler extends Handler  
	{   
		WeakReference<InfoBar> mInfoBar;
		private boolean bDiscardMsg = false;
		public MyHandler(InfoBar infobar)  
		{   
			mInfoBar = new WeakReference<InfoBar>(infobar);   
			bDiscardMsg = false;
		}
		
		public void setDiscardMsgFlag(boolean bDiscard)
		{
			bDiscardMsg = true;
		}

		@Override   
		public void handleMessage(Message msg)  
		{ 
			InfoBar infobar = mInfoBar.get();
			if(bDiscardMsg){
				super.handleMessage(msg); 
				return;
			}
			if (infobar == null) {
				super.handleMessage(msg); 
				return;
			}
			switch (msg.what) {   	
			// Message MSG_ERROR_DISAPEAR is the auto-hide timer posted by smoothShowMessage.
			case BelsazoConstant.MSG_ERROR_DISAPEAR:
				infobar.startFadeOut();
				break; 
			}
			super.handleMessage(msg); 
		} 
	}
	
	private TextView textMsg = null;
	private Animation anim_fade_in;
	private Animation anim_fade_out;
	
	private MyHandler myHandler = new MyHandler(this);
	private int mMsgType = MSG_TYPE_INFO;
	private int iAnimationType = ANIMATION_TYPE_POS_TOP;
	/**
	 * Set true by the listeners while a fade-in or fade-out runs and reset when it ends, so the
	 * show methods know whether to cancel it first.
	 */
	private boolean bFadeIn = false;
	private boolean bFadeOut = false;
	
	public InfoBar(Context context) {
		super(context);
		init();
	}

	public InfoBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.AnimationType);
		// Index 0 of the AnimationType styleable; any value other than ANIMATION_TYPE_POS_BOTTOM,
		// including a missing attribute, selects the top animations in initAnimation.
		iAnimationType = array.getInt(0, ANIMATION_TYPE_POS_TOP);
		array.recycle();
		init();
	}
	
	/**
	 * Loads the fade pair for the current position and attaches the flag listeners; it must run
	 * again whenever iAnimationType changes, which setAnimationType does.
	 */
	private void initAnimation(){
		switch(iAnimationType){
		case ANIMATION_TYPE_POS_BOTTOM:
			anim_fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_bottom_fade_in);
			anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_bottom_fade_out);
			break;
		default:
			anim_fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_top_fade_in);
			anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.infobar_top_fade_out);
			break;
		}
		anim_fade_in.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				bFadeIn = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bFadeIn = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		anim_fade_out.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				bFadeOut = true;
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bFadeOut = false;
				// The text ends GONE so it takes no layout space once the fade-out has played.
				HideInfo();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}
	
	public void setAnimationType(int animationtype){
		iAnimationType = animationtype;
		initAnimation();
	}
	
	public int getAnimatonType(){
		return iAnimationType;
	}
	public void releaseResource() {
		// Pending auto-hide messages stay queued but the handler ignores them after this.
		myHandler.setDiscardMsgFlag(true);
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.info_bar, this);
		textMsg = (TextView)findViewById(R.id.msg);
		initAnimation();
	}
	
	public void smoothShowMessage(){
		// Any fade still running is stopped before the text is shown again, and showInfo comes
		// after both cancels so the text ends visible.
		if(bFadeIn){
			anim_fade_in.cancel();
		}
		if(bFadeOut){
			anim_fade_out.cancel();
		}
		showInfo();
		// Only the TextView animates, not the whole bar.
		textMsg.startAnimation(anim_fade_in);
		
		// Removing the old timer first restarts the ERROR_MSG_DISAPEAR_TIME countdown, so repeated
		// calls never hide the text early.
		myHandler.removeMessages(BelsazoConstant.MSG_ERROR_DISAPEAR);
		myHandler.sendEmptyMessageDelayed(BelsazoConstant.MSG_ERROR_DISAPEAR, BelsazoConstant.ERROR_MSG_DISAPEAR_TIME);
	}
	
	/**
	 * Shows at once with no fade and removes any pending auto-hide, so the text stays until a
	 * later call hides or replaces it.
	 */
	public void showMessage(String strMsg , int iMsgType){
		setMessage(strMsg,iMsgType);
		if(bFadeIn){
			anim_fade_in.cancel();
		}
		if(bFadeOut){
			anim_fade_out.cancel();
		}
		showInfo();
		
		myHandler.removeMessages(BelsazoConstant.MSG_ERROR_DISAPEAR);
	}
	
	/**
	 * Ends with the text hidden, so a show call is needed afterwards to display it; any type other
	 * than warning or error gets the info colours.
	 */
	public void setMessage(String strMsg , int iMsgType){
		// 根据消息类型更新输出风格
		mMsgType = iMsgType;
		switch(mMsgType){
		case MSG_TYPE_WARNING:
			textMsg.setTextColor(getResources().getColor(R.color.infobar_waring_text_color));
			textMsg.setBackgroundColor(getResources().getColor(R.color.infobar_waring_bg_color));
			break;
		case MSG_TYPE_ERROR:
			textMsg.setTextColor(getResources().getColor(R.color.infobar_error_text_color));
			textMsg.setBackgroundColor(getResources().getColor(R.color.infobar_error_bg_color));
			break;
		default:
			textMsg.setTextColor(getResources().getColor(R.color.infobar_info_text_color));
			textMsg.setBackgroundColor(getResources().getColor(R.color.infobar_info_bg_color));
			break;
		}
		textMsg.setText(strMsg);
		HideInfo();
	}
	
	/**
	 * Because setMessage hides the text first, the new message always appears through the fade-in
	 * and then gets a fresh auto-hide timer.
	 */
	public void smoothSetAndShowMessage(String strMsg , int iMsgType){
		setMessage(strMsg,iMsgType);
		smoothShowMessage();
	}
	
	public String getMessage(){
		return textMsg.getText().toString();
	}
	
	public void showInfo(){
		textMsg.setVisibility(View.VISIBLE);
	}
	
	public void HideInfo(){
		textMsg.setVisibility(View.GONE);
	}
	
	/**
	 * Only starts the animation; the text becomes GONE in the fade-out listener when it ends.
	 */
	public void startFadeOut(){
		textMsg.startAnimation(anim_fade_out);
	}
}

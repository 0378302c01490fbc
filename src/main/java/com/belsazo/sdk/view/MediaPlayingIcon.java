/*
 * Shows a small animated icon while the player from MyConfig is playing music, a still first frame
 * while it is not, and hides itself when there is no player or current track. It polls that state
 * once a second: init posts message 1002, and each refresh reposts it before checking, so the loop
 * runs until enableShow(false) or releaseResource removes it. Clicking the icon opens
 * AlbumActivity with bShowPlaying set to true.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belsazo.sdk.AlbumActivity;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;

import java.lang.ref.WeakReference;

public class MediaPlayingIcon extends ImageView{
	private final int[] mediaPlayingResrouce = {
			R.drawable.playing_1,R.drawable.playing_2,R.drawable.playing_2,
			R.drawable.playing_4,R.drawable.playing_5,R.drawable.playing_6,
			R.drawable.playing_5,R.drawable.playing_4,R.drawable.playing_3,
			R.drawable.playing_2};	
	/**
	 * Each of the ten frames lasts 100 ms, so one pass of the looping animation takes 10 × 100 =
	 * 1000 ms, matching the polling interval.
	 */
	private final int ANIMATION_DURATION = 100;
	private boolean bAnimationPlaying;
	private AnimationDrawable mAnim;
	
	/**
	 * The weak reference lets a detached icon be collected even while 1002 is still queued; after
	 * the discard flag is set or the icon is gone, messages do nothing.
	 */
	private static class MyHandler extends Handler  
	{   
		WeakReference<MediaPlayingIcon> mIcon;
		private boolean bDiscardMsg = false;
		public MyHandler(MediaPlayingIcon icon)  
		{   
			mIcon = new WeakReference<MediaPlayingIcon>(icon);   
			bDiscardMsg = false;
		}
		
		public void setDiscardMsgFlag(boolean bDiscard)
		{
			bDiscardMsg = true;
		}

		@Override   
		public void handleMessage(Message msg)  
		{ 
			MediaPlayingIcon icon = mIcon.get();
			if(bDiscardMsg){
				super.handleMessage(msg); 
				return;
			}
			if (icon == null) {
				super.handleMessage(msg); 
				return;
			}
			switch (msg.what) {
			case 1002:
				icon.refresh();
				break;
			}
			super.handleMessage(msg); 
		} 
	}
	private MyHandler myHandler = new MyHandler(this);
	protected MyConfig myconfig;
	
	public MediaPlayingIcon(Context context) {
		super(context);
		myconfig = MyConfig.getInstance();
		init();
	}

	public MediaPlayingIcon(Context context,AttributeSet attrs) {
		super(context,attrs);
		myconfig = MyConfig.getInstance();
		init();
	}
	
	/**
	 * false removes the pending poll and hides the icon; true checks the player at once and
	 * restarts polling, since refresh posts the next 1002.
	 */
	public void enableShow(boolean bEnableShow){
		if(bEnableShow){
			refresh();
		}else{
			myHandler.removeMessages(1002);
			this.setVisibility(View.GONE);
		}
	}
	
	private void init(){
		mAnim = new AnimationDrawable();
        for (int i = 0; i < mediaPlayingResrouce.length; i++) {
        	mAnim.addFrame(getResources().getDrawable(mediaPlayingResrouce[i]), ANIMATION_DURATION);
        }
        mAnim.setOneShot(false);

		// Forcing the flag true makes stopAnimation's guard pass, so the icon starts on the still
		// first frame rather than with no drawable.
		bAnimationPlaying = true;
		stopAnimation();
		myHandler.sendEmptyMessageDelayed(1002, 1000);
		
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoAlbumActivity();
			}
		});
		if(myconfig.getPlayer() == null || myconfig.getPlayer().getCurrentMusic() == null){
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The flag guard keeps each one-second poll from restarting the animation while music keeps
	 * playing.
	 */
	private void startAnimation(){
		if(bAnimationPlaying == false){
			bAnimationPlaying = true;
			clearAnimation();
			setImageDrawable(mAnim);
			mAnim.start();
		}
	}
	private void stopAnimation(){
		if(bAnimationPlaying == true){
			bAnimationPlaying = false;
			clearAnimation();
			mAnim.stop();
			setImageDrawable(getResources().getDrawable(mediaPlayingResrouce[0]));
		}
	}
	
	private void refresh(){
		// Reposting first keeps the once-a-second check going whatever the player state turns out
		// to be.
		myHandler.sendEmptyMessageDelayed(1002, 1000);
		if(myconfig.getPlayer() == null || myconfig.getPlayer().getCurrentMusic() == null){
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE);
			if(myconfig.getPlayer().isMusicPlaying()){
				startAnimation();
			}else{
				stopAnimation();
			}
		}
	}
	
	public void releaseResource() {
		// Removing 1002 ends the poll loop, and the discard flag makes the handler ignore any
		// message that still arrives.
		myHandler.removeMessages(1002);
		myHandler.setDiscardMsgFlag(true);
	}
	
	private void gotoAlbumActivity(){
		Intent intent = new Intent(getContext(), AlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("bShowPlaying", true);
    	intent.putExtras(bundle);
    	getContext().startActivity(intent);  
	}
}

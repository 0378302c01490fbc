package com.belsazo.sdk.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belsazo.sdk.R;

/**
 * Bottom panel for changing the photo: "take photo" (btn_take_photo), "pick from album"
 * (btn_pick_photo) and cancel (btn_cancel). The first two go to the listener given by the owner,
 * which closes the panel itself; cancel, back and a touch above the panel close it here.
 */
public class PopupDialog extends PopupWindow {

	/** Dims the screen above the panel. */
	private static final int DIM_COLOR = 0xb0000000;

	private View mMenuView;

	public PopupDialog(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.popup_dialog_photo, null);

		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full height means the dimmed area above the panel belongs to this window, so its touches
		// reach the listener below.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the back key closes the panel.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(DIM_COLOR));

		// A touch on the dimmed part, above the panel, closes it.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					View panel = mMenuView.findViewById(R.id.pop_layout);
					// Only a touch above the panel's top edge closes it; a touch inside the panel
					// keeps it open.
					if (panel != null && event.getY() < panel.getTop()) {
						dismiss();
					}
				}
				// Every touch is consumed here, so none reaches the screen behind.
				return true;
			}
		});
	}
}

/*
 * Shows a GPS signal strength from 0 to 4 as four inflated images, where the first N images are
 * set to image level 1 and the rest to level 0. Each constructor calls init(), so the four image
 * fields are filled before setStrength() can use them.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * GPS信号强度图标
 * 
 */
public class GpsSignalIndicator extends FrameLayout {

	/**
	 * Each of these is found by id in the inflated layout and stays null if that layout lacks the
	 * id.
	 */
	private ImageView img_gps_1, img_gps_2, img_gps_3, img_gps_4;

	/**
	 * 设置GPS强度值
	 * 
	 * @param strength
	 *            0-4
	 */
	public void setStrength(int strength) {
		// Out-of-range input is clamped rather than rejected: setStrength(7) acts as 4 and lights
		// all four images, and setStrength(-3) acts as 0 and clears them all.
		if (strength<0) {
			strength = 0;
		}else if (strength>4) {
			strength = 4;
		}
		
		// Strength 2, for example, puts images 1 and 2 at level 1 and images 3 and 4 at level 0.
		switch (strength) {
		case 0:
			img_gps_1.setImageLevel(0);
			img_gps_2.setImageLevel(0);
			img_gps_3.setImageLevel(0);
			img_gps_4.setImageLevel(0);
			break;
		case 1:
			img_gps_1.setImageLevel(1);
			img_gps_2.setImageLevel(0);
			img_gps_3.setImageLevel(0);
			img_gps_4.setImageLevel(0);
			break;
		case 2:
			img_gps_1.setImageLevel(1);
			img_gps_2.setImageLevel(1);
			img_gps_3.setImageLevel(0);
			img_gps_4.setImageLevel(0);
			break;
		case 3:
			img_gps_1.setImageLevel(1);
			img_gps_2.setImageLevel(1);
			img_gps_3.setImageLevel(1);
			img_gps_4.setImageLevel(0);
			break;
		case 4:
			img_gps_1.setImageLevel(1);
			img_gps_2.setImageLevel(1);
			img_gps_3.setImageLevel(1);
			img_gps_4.setImageLevel(1);
			break;
		default:
			break;
		}
	};

	public GpsSignalIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GpsSignalIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GpsSignalIndicator(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null root means the root element's layout_ attributes are not applied;
		// addView then gives it default FrameLayout params.
		View view = inflater.inflate(R.layout.gps_signal_indicator, null);
		img_gps_1 = (ImageView) view.findViewById(R.id.img_gps_1);
		img_gps_2 = (ImageView) view.findViewById(R.id.img_gps_2);
		img_gps_3 = (ImageView) view.findViewById(R.id.img_gps_3);
		img_gps_4 = (ImageView) view.findViewById(R.id.img_gps_4);
		addView(view);
	}
}

/*
 * Shows the run modes in a grid whose adapter reports button presses by index, and forwards each
 * press to PairShineActivity.playCommand with command kind 2 and a mode number.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.view.activity.PairShineActivity;
import com.belsazo.sdk.view.adapter.SelectModeAdapter;

/**
 * 选择模式
 */
public class SelectModeFragment extends BaseFragment {
	GridView gv_fragment_mode_select;
	SelectModeAdapter selectModeAdapter;

	SelectModeAdapter.OnItemButtonClickListener mItemButtonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_mode, container,
				false);

		gv_fragment_mode_select = (GridView) view
				.findViewById(R.id.gv_fragment_mode_select);

		mItemButtonClickListener = new SelectModeAdapter.OnItemButtonClickListener() {
			public void onItemButtonClicked(int index) {
				int iMode = -1;
				// Buttons 0 and 1 map to modes 1 and 0, buttons 2 to 4 keep their number, and any
				// other index stays -1 and sends nothing.
				switch (index) {
				case 0:
					iMode = 1;
					break;
				case 1:
					iMode = 0;
					break;
				case 2:
					iMode = 2;
					break;
				case 3:
					iMode = 3;
					break;
				case 4:
					iMode = 4;
					break;

				}
				// No command is sent once the fragment is detached from its activity; the cast
				// requires the host to be a PairShineActivity.
				if(getActivity() != null){
					if (iMode != -1)
						((PairShineActivity) getActivity()).playCommand(2, iMode);
				}
			}
		};
		selectModeAdapter = new SelectModeAdapter(getContext(),mItemButtonClickListener);
		gv_fragment_mode_select.setAdapter(selectModeAdapter);
		return view;
	}

}

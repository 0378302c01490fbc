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

	SelectModeAdapter.OnItemButtonClickListener OnItemButtonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_mode, container,
				false);

		gv_fragment_mode_select = (GridView) view
				.findViewById(R.id.gv_fragment_mode_select);

		OnItemButtonClickListener = new SelectModeAdapter.OnItemButtonClickListener() {
			public void onItemButtonClicked(int index) {
				// Maps a grid position to a command value; positions 0 and 1 are swapped. Other
				// positions keep -1, and no command is sent for them.
				int ii = -1;
				switch (index) {
				case 0:
					ii = 1;
					break;
				case 1:
					ii = 0;
					break;
				case 2:
					ii = 2;
					break;
				case 3:
					ii = 3;
					break;
				case 4:
					ii = 4;
					break;

				}
				if(getActivity() != null){
					// The host must be a PairShineActivity. The mode command is sent with type 2.
					if (ii != -1)
						((PairShineActivity) getActivity()).playCommand(2, ii);
				}
			}
		};
		selectModeAdapter = new SelectModeAdapter(getContext(),OnItemButtonClickListener);
		gv_fragment_mode_select.setAdapter(selectModeAdapter);
		return view;
	}

}

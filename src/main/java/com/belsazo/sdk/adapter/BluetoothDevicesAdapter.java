package com.belsazo.sdk.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belsazo.sdk.R;

import java.util.ArrayList;

/**
 * 扫描到的蓝牙设备列表Adapter
 *
 * Rows show the device name and address; the row picked with setCheckPostion is ticked. The list
 * is the caller's own and is read by reference, so devices added to it show after
 * notifyDataSetChanged.
 */
public class BluetoothDevicesAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<BluetoothDevice> mDevices;
	/**
	 * -1: no row ticked.
	 */
	private int iCheckPosition = -1;

	public BluetoothDevicesAdapter(Activity context, ArrayList<BluetoothDevice> devices) {
		mActivity = context;
		mDevices = devices;
	}

	public void setCheckPostion(int position) {
		// The tick moves only at the next getView, e.g. after notifyDataSetChanged.
		iCheckPosition = position;
	}

	@Override
	public int getCount() {
		return mDevices != null ? mDevices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDevices != null ? mDevices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when devices are inserted ahead of others.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_btdevice, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_btname);
			holder.address = (TextView) convertView.findViewById(R.id.tv_btaddress);
			holder.check = (CheckBox) convertView.findViewById(R.id.ckb_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list is read live, so a row always shows the device now at that position.
		BluetoothDevice device = mDevices.get(position);
		// A device found before its name was resolved has no name yet; its address stands in.
		String sName = device.getName();
		holder.name.setText(sName != null ? sName : device.getAddress());
		holder.address.setText(device.getAddress());
		// Set on every bind, because a reused row may carry the tick of another position.
		holder.check.setChecked(position == iCheckPosition);
		return convertView;
	}

	private static final class ViewHolder {
		TextView name;
		TextView address;
		CheckBox check;
	}
}

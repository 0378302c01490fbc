/*
 * Binds a list of Accessory items to rows showing an image, a name and a description, plus a
 * purchase button that opens a web address in a viewing activity. Rows are recycled through a
 * ViewHolder kept as the row's tag. The button listener is attached once per inflated row and
 * resolves its item at click time from the position in the button's tag. It maps that item's id to
 * an address taken from the PurchaseAddress singleton.
 */
package com.belsazo.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.PurchaseAddress;
import com.belsazo.sdk.bean.Accessory;

import java.util.List;

/**
 * 配件列表Adapter
 * 
 *
 */
public class AccessoriesAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Accessory> accessories;

	public AccessoriesAdapter(Activity context,List<Accessory> data){
		mActivity = context;
		accessories = data;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
		return accessories != null ? accessories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return accessories != null ? accessories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// The row is inflated without a parent, so only a newly created row gets a holder and
			// a click listener; recycled rows reuse both.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_accessory, null);
			holder = new ViewHolder();
			holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
			holder.textPurchase = (TextView) convertView.findViewById(R.id.tv_purchase_now);
			holder.textPurchase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//位置在每次绑定时更新，避免复用的View打开错误的商品
					Accessory acc = (Accessory) getItem((Integer) view.getTag());
					if(acc != null){
						String sAddress = null;
						PurchaseAddress address = PurchaseAddress.getInstance();
						// The address is chosen by the item's numeric id, not by list position.
						// For example, an item with id 2 opens getBagAddress(). Any id other than
						// 0 to 4 leaves sAddress null, and the click does nothing.
						switch (acc.id) {
						case 0:
							sAddress = address.getBoltAddress();
							break;
						case 2:
							sAddress = address.getBagAddress();
							break;
						case 4:
							sAddress = address.getLightAddress();
							break;
						case 3:
							sAddress = address.getWatchAddress();
							break;
						case 1:
							sAddress = address.getShineAddress();
							break;
						}
						if(sAddress != null){
							Uri uri = Uri.parse(sAddress);
							// The intent starts from the clicked view's context, not from
							// mActivity, and ACTION_VIEW hands the parsed URI to whatever app
							// handles it.
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,uri));
						}
					}
					
				}
			});
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Accessory item = accessories.get(position);
		holder.id = item.id;
		holder.textPurchase.setTag(position);
		holder.img_product.setImageDrawable(mActivity.getResources().getDrawable(item.drawableId));
		holder.tv_product_name.setText(item.productName);
		holder.tv_product_desc.setText(item.productDesc);
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView img_product;
		public TextView tv_product_name;
		public TextView tv_product_desc;
		public TextView textPurchase;
		/**
		 * Copied from the item on every bind, but the click handler reads the item through the
		 * button tag, not this field.
		 */
		public int id;
	}

}

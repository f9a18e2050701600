/*
 * Feeds a list of saved delivery addresses into an Android list view, one row per Address, and
 * reuses each row's views through a ViewHolder kept in the view's tag. Each row shows the name and
 * phone. It builds its address line by looking up the province and city ids in the shared
 * GoodBuyActivity.cityData. Delete and edit taps pass the address id to the
 * OnAddressActionListener set most recently; with none set, taps do nothing.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Address;
import com.taldetor.bigsubsidy.bean.City;
import com.taldetor.bigsubsidy.bean.Province;
import com.taldetor.bigsubsidy.ui.act.good.GoodBuyActivity;

import java.util.List;

/**
 * 收货地址列表适配器
 */
public class AddressAdapter extends BaseAdapter {

	private Context        context;
	private List<Address>  addresses;
	/**
	 * Optional receiver for row actions. It is read when a button is tapped, not when the row is
	 * bound, so a listener set after the list is shown still takes effect.
	 */
	private OnAddressActionListener listener;

	public AddressAdapter(Context context, List<Address> rows) {
		super();
		this.context = context;
		this.addresses = rows;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return getAddress(position);
	}

	public Address getAddress(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses the views found when it was first inflated, so findViewById runs
		// only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
			holder.editButton = (Button) convertView.findViewById(R.id.btn_edit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Address address = getAddress(position);

		// Click handlers are replaced on every bind because a recycled row would otherwise still
		// report the id of the address it showed before.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(address.getId());
				}
			}
		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEdit(address.getId());
				}
			}
		});

		// Person name and phone are joined by a single space in one text view.
		holder.nameView.setText(address.getPerson_name() + " " + address.getTel());


		// The address line stays blank unless both the province id and the city id match an entry
		// in GoodBuyActivity.cityData. Province name, city name and street are joined with no
		// separator.
		holder.addressView.setText("");
		if (GoodBuyActivity.cityData != null) {
			for (Province p : GoodBuyActivity.cityData.getList()) {
				if (p.getId().equals(address.getShengid())) {
					if (p.getList() != null && p.getList().size() > 0) {
						for (City c : p.getList()) {
							if (c.getId().equals(address.getCityid())) {
								holder.addressView.setText((p.getCityname()) + c.getCityname() + address.getAddress());
							}
						}
					}
				}
			}
		}


		return convertView;
	}

	/**
	 * Swaps in a new list and asks the view to rebind. The list is held as given, so later changes
	 * to it show up on the next rebind.
	 */
	public void setAddresses(List<Address> rows) {
		this.addresses = rows;
		notifyDataSetChanged();
	}

	public void setListener(OnAddressActionListener listener) {
		this.listener = listener;
	}

	public interface OnAddressActionListener {

		void onDelete(String addressId);

		void onEdit(String addressId);

	}

	static class ViewHolder {
		TextView  nameView;
		TextView  addressView;
		Button deleteButton;
		Button editButton;
	}
}

/*
 * Binds commission records to list rows and reuses row views through a ViewHolder. For each record
 * it picks an avatar, maps the level code to a user-class label, and formats the amount and
 * timestamp. It chooses the name from the type code: a masked name for ordinary types and a fixed
 * label for types 98 and 99. The source column shows the record's type name as given.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Commission;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

/**
 * 佣金适配器
 */
public class CommissionAdapter extends BaseAdapter {

	private Context         context;
	private List<Commission> commissions;

	public CommissionAdapter(Context context, List<Commission> rows) {
		super();
		this.context = context;
		this.commissions = rows;
	}

	@Override
	public int getCount() {
		return commissions.size();
	}

	@Override
	public Object getItem(int position) {
		return getCommission(position);
	}

	public Commission getCommission(int position) {
		return commissions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_commission, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.profitView = (TextView) convertView.findViewById(R.id.profit);
			holder.userTypeView = (TextView) convertView.findViewById(R.id.user_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.fromView = (TextView) convertView.findViewById(R.id.from);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_head);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Commission commission = getCommission(position);
		// An empty or null avatar shows the bundled default picture instead of starting an image
		// load.
		if (TextUtils.isEmpty(commission.getAvatar())) {
			holder.avatarView.setImageResource(R.drawable.user_default);
		} else {
			ImageLoader.loadImage(context, holder.avatarView, commission.getAvatar());
		}

		// Level codes 1, 2 and 3 become class A, B and C user labels; anything else, null
		// included, shows 未知.
		if ("1".equals(commission.getLevel())) {
			holder.userTypeView.setText("A类用户");
		} else if ("2".equals(commission.getLevel())) {
			holder.userTypeView.setText("B类用户");
		} else if ("3".equals(commission.getLevel())) {
			holder.userTypeView.setText("C类用户");
		} else {
			holder.userTypeView.setText("未知");
		}

		// The amount is shown as stored, prefixed with the yuan sign, with no rounding or
		// formatting.
		holder.profitView.setText("￥" + commission.getRmb());

		// The time field is parsed as a number and passed to DateUtils.formatDate; a non-numeric
		// value throws NumberFormatException.
		holder.timeView.setText(DateUtils.formatDate(Long.valueOf(commission.getTime()), "yyyy-MM-dd HH:mm:ss"));

		// Types 0, 1 and 2 are handled alike. A name of 11 or more characters keeps its first
		// three and last four characters with **** between, so abcdefghijk becomes abc****hijk,
		// and a shorter name shows unchanged.
		if ("0".equals(commission.getType())) {
			holder.userTypeView.setVisibility(View.VISIBLE);
			String nameStr;
			if (commission.getName().length() >= 11) {
				nameStr = commission.getName().substring(0, 3) + "****"
						+ commission.getName().substring(commission.getName().length() - 4, commission.getName().length());
			} else {
				nameStr = commission.getName();
			}
			holder.nameView.setText(nameStr);
		} else if ("1".equals(commission.getType())) {
			holder.userTypeView.setVisibility(View.VISIBLE);
			String nameStr;
			if (commission.getName().length() >= 11) {
				nameStr = commission.getName().substring(0, 3) + "****"
						+ commission.getName().substring(commission.getName().length() - 4, commission.getName().length());
			} else {
				nameStr = commission.getName();
			}
			holder.nameView.setText(nameStr);
		} else if ("2".equals(commission.getType())) {
			holder.userTypeView.setVisibility(View.VISIBLE);
			String nameStr;
			if (commission.getName().length() >= 11) {
				nameStr = commission.getName().substring(0, 3) + "****"
						+ commission.getName().substring(commission.getName().length() - 4, commission.getName().length());
			} else {
				nameStr = commission.getName();
			}
			holder.nameView.setText(nameStr);
		} else if ("98".equals(commission.getType())) {
			holder.nameView.setText("红包积分");
			holder.userTypeView.setVisibility(View.GONE);
		} else if ("99".equals(commission.getType())) {
			holder.nameView.setText("购物消费");
			holder.userTypeView.setVisibility(View.GONE);
		}else {
			holder.userTypeView.setVisibility(View.VISIBLE);
			String nameStr;
			if (TextUtils.isEmpty(commission.getName()) || commission.getName().length() < 11) {
				nameStr = commission.getName();
			} else {
				nameStr = commission.getName().substring(0, 3) + "****"
						+ commission.getName().substring(commission.getName().length() - 4, commission.getName().length());
			}

			if (TextUtils.isEmpty(commission.getName())) {
				nameStr = "未知";
			}
			holder.nameView.setText(nameStr);
		}

		holder.fromView.setText(commission.getTypename());
		return convertView;
	}

	/**
	 * Replaces the backing list and asks the view to rebind.
	 */
	public void setCommissions(List<Commission> rows) {
		this.commissions = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView  nameView;
		TextView  profitView;
		TextView  userTypeView;
		TextView  timeView;
		TextView  fromView;
		ImageView avatarView;
	}
}

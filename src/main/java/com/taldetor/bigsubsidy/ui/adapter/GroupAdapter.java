/*
 * Binds team member records to list rows and reuses row views through a ViewHolder. Each row shows
 * the member's name, avatar, phone, a class label from the level code and a formatted join time.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Group;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

/**
 * 团队适配器
 */
public class GroupAdapter extends BaseAdapter {

	private Context   context;
	private List<Group> groups;

	public GroupAdapter(Context context, List<Group> rows) {
		super();
		this.context = context;
		this.groups = rows;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	public Group getGroup(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
			holder = new ViewHolder();

			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_head);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
			holder.levelView = (TextView) convertView.findViewById(R.id.level);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Group group = getGroup(position);

		holder.nameView.setText(group.getName());
		// The avatar is handed to ImageLoader whatever its value, with no default-picture branch
		// as in the commission list.
		ImageLoader.loadImage(context, holder.avatarView, group.getAvatar());

		// Codes 1, 2 and 3 map to class A, B and C labels; any other code, null included, shows
		// 未知.
		if ("1".equals(group.getLevel())) {
			holder.levelView.setText("A类用户");
		} else if ("2".equals(group.getLevel())) {
			holder.levelView.setText("B类用户");
		} else if ("3".equals(group.getLevel())) {
			holder.levelView.setText("C类用户");
		} else {
			holder.levelView.setText("未知");
		}
		holder.mobileView.setText(group.getMobile());

		// The time string is parsed as a long before formatting, so a non-numeric or null value
		// throws NumberFormatException.
		holder.timeView.setText(DateUtils.formatDate(Long.valueOf(group.getTime()), "yyyy-MM-dd HH:mm:ss"));


		return convertView;
	}

	/**
	 * Replaces the backing list and asks the view to rebind.
	 */
	public void setGroups(List<Group> rows) {
		this.groups = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView  nameView;
		TextView  mobileView;
		TextView  levelView;
		TextView  timeView;
		ImageView avatarView;
	}
}

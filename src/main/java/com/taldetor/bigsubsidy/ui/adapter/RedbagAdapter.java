/*
 * Lists red packets with goods name, time obtained, an end or open time, an amount label, a packet
 * image and a user level label. The packet state picks which time, amount text, colour and image
 * appear, and the level code picks the label. Holders cache each row's views, and setRedbags swaps
 * the list and redraws.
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
import com.taldetor.bigsubsidy.bean.Redbag;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

public class RedbagAdapter extends BaseAdapter
{

	private List<Redbag> redbags;

	private Context context;

	@Override
	public Object getItem(int position)
	{
		return getRedbag(position);
	}

	public RedbagAdapter(Context context, List<Redbag> rows)
	{
		this.context = context;
		this.redbags = rows;
	}

	@Override
	public int getCount()
	{
		return redbags.size();
	}

	public Redbag getRedbag(int position)
	{
		return redbags.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RedbagViewHolder holder = null;

		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_redbag, null);
			holder = new RedbagViewHolder();
			holder.goodNameView = (TextView) convertView
					.findViewById(R.id.good_name);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.user_level);
			holder.createTimeView = (TextView) convertView
					.findViewById(R.id.create_time);
			holder.endTimeView = (TextView) convertView
					.findViewById(R.id.end_time);
			holder.redbagRmbView = (TextView) convertView
					.findViewById(R.id.redbag_rmb);
			holder.redbagImageView = (ImageView) convertView
					.findViewById(R.id.redbag);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RedbagViewHolder) convertView.getTag();
		}

		Redbag redbag = getRedbag(position);

		holder.goodNameView.setText(redbag.getGoodsname());
		// Every time field must be a numeric string; Long.valueOf throws NumberFormatException on
		// anything else.
		holder.createTimeView.setText("获得时间:"
				+ DateUtils.formatDate(Long.valueOf(redbag.getCreatetime()),
						"yyyy-MM-dd HH:mm:ss"));

		// State 1 shows the amount in the origin colour with the open time and the opened image.
		// State 2 replaces the amount with an expired label in grey and shows the deadline. Any
		// other state hides the amount and shows the deadline with the closed image. Each branch
		// sets visibility, so a recycled row does not carry over the previous state.
		if ("1".equals(redbag.getRedbagstate()))
		{
			holder.redbagRmbView.setVisibility(View.VISIBLE);
			holder.redbagRmbView.setText(""+redbag.getRmb());
			holder.redbagRmbView.setTextColor(context.getResources().getColor(R.color.text_origin));
			holder.endTimeView.setText("打开时间:"
					+ DateUtils.formatDate(Long.valueOf(redbag.getOpentime()),
							"yyyy-MM-dd HH:mm:ss"));
			holder.redbagImageView.setImageResource(R.drawable.red_bag_open);
		}
		else if ("2".equals(redbag.getRedbagstate()))
		{
			holder.redbagRmbView.setVisibility(View.VISIBLE);
			holder.redbagRmbView.setText("已过期");
			holder.redbagRmbView.setTextColor(context.getResources().getColor(R.color.text_gray));
			holder.endTimeView.setText("截止时间:"
					+ DateUtils.formatDate(Long.valueOf(redbag.getEndtime()),
							"yyyy-MM-dd HH:mm:ss"));
			holder.redbagImageView.setImageResource(R.drawable.red_bag_open);
		}
		else
		{
			holder.redbagRmbView.setVisibility(View.GONE);
			holder.endTimeView.setText("截止时间:"
					+ DateUtils.formatDate(Long.valueOf(redbag.getEndtime()),
							"yyyy-MM-dd HH:mm:ss"));
			holder.redbagImageView.setImageResource(R.drawable.red_bag);
		}

		// Level codes 1, 2 and 3 map to classes A, B and C, and 0 to the user themself. Anything
		// else, including null, shows unknown because equals with a null argument returns false.
		if ("1".equals(redbag.getLevel()))
		{
			holder.levelView.setText("A类用户");
		}
		else if("2".equals(redbag.getLevel()))
		{
			holder.levelView.setText("B类用户");
		}
		else if ("3".equals(redbag.getLevel()))
		{
			holder.levelView.setText("C类用户");
		}
		else if ("0".equals(redbag.getLevel()))
		{
			holder.levelView.setText("本人");
		}
		else
		{
			holder.levelView.setText("未知");
		}
		return convertView;
	}

	/**
	 * Stores the given list reference rather than a copy and redraws every row.
	 */
	public void setRedbags(List<Redbag> rows)
	{
		this.redbags = rows;
		notifyDataSetChanged();
	}

	static class RedbagViewHolder
	{
		TextView goodNameView;
		TextView createTimeView;
		TextView endTimeView;
		TextView levelView;
		TextView redbagRmbView;
		ImageView redbagImageView;
	}
}

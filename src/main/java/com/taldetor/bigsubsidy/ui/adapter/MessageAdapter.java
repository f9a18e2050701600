/*
 * Binds system messages to list rows and reuses row views through a ViewHolder. Each row shows the
 * creation time and the message text, plus an image only when the message has one.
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
import com.taldetor.bigsubsidy.bean.SysMsg;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

/**
 * 通知消息适配器
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<SysMsg> messages;


	public MessageAdapter(Context context, List<SysMsg> rows) {
		super();
		this.context = context;
		this.messages = rows;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public SysMsg getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);

			holder = new ViewHolder();

			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.headerView = (ImageView) convertView.findViewById(R.id.cs_header);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SysMsg sysMsg = getMessage(position);
		// The creation time goes to DateUtils.formatDate as returned, without the string-to-long
		// parse the commission and team lists use.
		holder.timeView.setText(DateUtils.formatDate(sysMsg.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
		holder.contentView.setText(sysMsg.getTxt());
		// Visibility is set in both branches because rows are recycled; without the GONE branch, a
		// message with no image could keep the previous row's image.
		if (!TextUtils.isEmpty(sysMsg.getImage())) {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(context, holder.imageView, sysMsg.getImage());
		} else {
			holder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Replaces the backing list and asks the view to rebind. The list is kept as given, so later
	 * changes to it show up on the next rebind.
	 */
	public void setMessages(List<SysMsg> rows) {
		this.messages = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView  contentView;
		TextView  timeView;
		ImageView headerView;
		ImageView imageView;
	}
}

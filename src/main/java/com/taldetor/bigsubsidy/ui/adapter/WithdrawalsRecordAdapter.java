/*
 * Binds a list of withdrawal records to list rows, inflating each row once and reusing it through
 * a holder kept as the row's tag. Each row shows the amount, rate and net amount, the payout
 * account chosen by card type, a coloured state label, an optional remark and the creation time.
 * The adapter reads the list it was given directly, and setRecords swaps in a new list and asks
 * the list to redraw.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.WithdrawalsRecord;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

/**
 * 兑换记录列表
 */
public class WithdrawalsRecordAdapter extends BaseAdapter {

	private List<WithdrawalsRecord> records;
	private Context context;

	public WithdrawalsRecordAdapter(Context context, List<WithdrawalsRecord> rows) {
		this.context = context;
		this.records = rows;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a record when setRecords changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_withdrawals_record, null);
			holder = new RecordViewHolder();
			holder.rmbView = (TextView) convertView.findViewById(R.id.wr_rmb);
			holder.stateView = (TextView) convertView.findViewById(R.id.wr_state);
			holder.realRmbView = (TextView) convertView.findViewById(R.id.wr_realrmb);
			holder.accountView = (TextView) convertView.findViewById(R.id.wr_account);
			holder.remarkView = (TextView) convertView.findViewById(R.id.wr_remark);
			holder.timeView = (TextView) convertView.findViewById(R.id.wr_time);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its views in the tag, so the findViewById lookups are
			// skipped.
			holder = (RecordViewHolder) convertView.getTag();
		}

		WithdrawalsRecord record = records.get(position);
		holder.rmbView.setText("兑换金额：" + record.getRmb());
		holder.realRmbView.setText("费率：" + record.getTaxrate() + "%　实到金额："
				+ record.getRealrmb());

		// 卡类型 "0" 银行卡、"1" 支付宝、"2" 微信
		String account;
		// Any card type other than "1" or "2", including null, falls to the bank card branch,
		// which puts the bank name before the number.
		if ("1".equals(record.getCardtype())) {
			account = "支付宝：" + record.getCardno();
		} else if ("2".equals(record.getCardtype())) {
			account = "微信：" + record.getCardno();
		} else {
			account = "银行卡：" + record.getCardbank() + " " + record.getCardno();
		}
		holder.accountView.setText(account + "（" + record.getCardname() + "）");

		// 状态 "0" 审核中、"1" 已打款、"2" 已拒绝
		if ("1".equals(record.getState())) {
			// Every branch sets both text and colour, because a recycled row still has the colour
			// of the record it showed before.
			holder.stateView.setText("已打款");
			holder.stateView.setTextColor(context.getResources().getColor(R.color.text_green));
		} else if ("2".equals(record.getState())) {
			holder.stateView.setText("已拒绝");
			holder.stateView.setTextColor(context.getResources().getColor(R.color.text_gray));
		} else {
			holder.stateView.setText("审核中");
			holder.stateView.setTextColor(context.getResources().getColor(R.color.text_origin));
		}

		// Visibility is set in both branches for the same reason: a reused row may have had its
		// remark hidden or shown.
		if (TextUtils.isEmpty(record.getRemark())) {
			holder.remarkView.setVisibility(View.GONE);
		} else {
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.remarkView.setText("备注：" + record.getRemark());
		}

		// createtime is a string parsed as a long and formatted by DateUtils; a null or
		// non-numeric value makes Long.valueOf throw NumberFormatException.
		holder.timeView.setText(DateUtils.formatDate(
				Long.valueOf(record.getCreatetime()), "yyyy-MM-dd HH:mm:ss"));
		return convertView;
	}

	/**
	 * 换成新列表并刷新
	 */
	public void setRecords(List<WithdrawalsRecord> rows) {
		// The list reference is replaced, not copied, so the caller's list becomes the one getView
		// reads from.
		this.records = rows;
		notifyDataSetChanged();
	}

	static class RecordViewHolder {
		TextView rmbView;
		TextView stateView;
		TextView realRmbView;
		TextView accountView;
		TextView remarkView;
		TextView timeView;
	}
}

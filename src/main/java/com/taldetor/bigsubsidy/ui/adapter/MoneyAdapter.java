/*
 * Backs a list of amount buttons, one per Money row, and keeps the check flag exclusive. Tapping
 * an unchecked button clears the flag on every row, sets it on the tapped row, redraws the list
 * and reports the row through the optional listener. The flag lives in the Money objects of the
 * list passed to the constructor, so the caller's list reflects the selection.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Money;

import java.util.List;

public class MoneyAdapter extends BaseAdapter
{

	public interface OnMoneySelectedListener
	{
		void onMoneySelected(Money money);
	}

	private List<Money> moneys;
	private Context context;
	/**
	 * Optional; while null, a tap still moves the check flag, but no callback is made.
	 */
	private OnMoneySelectedListener listener;

	@Override
	public Object getItem(int position)
	{
		return getMoney(position);
	}

	public MoneyAdapter(Context context, List<Money> rows)
	{
		this.context = context;
		this.moneys = rows;
	}

	public void setListener(OnMoneySelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return moneys.size();
	}

	public Money getMoney(int position)
	{
		return moneys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MoneyViewHolder holder = null;

		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_money, null);
			holder = new MoneyViewHolder();
			holder.rmbButton = (Button) convertView.findViewById(R.id.rmb);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MoneyViewHolder) convertView.getTag();
		}
		final Money money = getMoney(position);
		holder.rmbButton.setText(money.getRmb());
		// The click listener is replaced on every bind because a recycled button may have served
		// another position. Tapping the row that is already checked does nothing.
		holder.rmbButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!money.isCheck())
				{
					for (Money m : moneys)
					{
						m.setIsCheck(false);
					}
					money.setIsCheck(true);
					notifyDataSetChanged();
					if (null != listener)
					{
						listener.onMoneySelected(money);
					}
				}
			}
		});
		// The selected state follows the model flag, so a recycled button drops the highlight of
		// the row it showed before.
		holder.rmbButton.setSelected(money.isCheck());
		return convertView;
	}

	static class MoneyViewHolder
	{
		Button rmbButton;
	}
}

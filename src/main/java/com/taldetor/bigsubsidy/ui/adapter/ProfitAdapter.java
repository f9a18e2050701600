/*
 * Lists Profit entries with a name, a formatted time, an amount prefixed by the yuan sign and a
 * type label. The type label comes from one adapter-wide category code rather than from each
 * entry, so every row shows the same label. Callers set the code with setCategory and the rows
 * with setProfits.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Profit;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

public class ProfitAdapter extends BaseAdapter
{

    private List<Profit> profits;
    private Context context;
    /**
     * Category code, defaulting to 1000. Codes 1000 to 1006 each map to one label in getView.
     */
    private String category = "1000";

    @Override
    public Object getItem(int position)
    {
        return getProfit(position);
    }

    public ProfitAdapter(Context context, List<Profit> rows)
    {
        this.context = context;
        this.profits = rows;
    }

    @Override
    public int getCount()
    {
        return profits.size();
    }

    public Profit getProfit(int position)
    {
        return profits.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ProfitViewHolder holder = null;

        if (null == convertView)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_profit, null);
            holder = new ProfitViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.rmbView = (TextView) convertView.findViewById(R.id.rmb);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else
        {
            holder = (ProfitViewHolder) convertView.getTag();
        }

        Profit profit = getProfit(position);
        holder.nameView.setText(profit.getName());
        // Time must be a numeric string, or Long.valueOf throws NumberFormatException.
        holder.timeView.setText(DateUtils.formatDate(
                Long.valueOf(profit.getTime()), "yyyy-MM-dd HH:mm:ss"));
        holder.rmbView.setText("￥" + profit.getRmb());

        // A code outside 1000 to 1006 sets no text, leaving whatever text the type view already
        // holds.
        if ("1000".equals(category))
        {
            holder.typeView.setText("邀请注册积分");
        } else if ("1001".equals(category))
        {
            holder.typeView.setText("商品购买积分");
        } else if ("1002".equals(category))
        {
            holder.typeView.setText("红包积分");
        } else if ("1003".equals(category))
        {
            holder.typeView.setText("冻结积分");
        } else if ("1004".equals(category))
        {
            holder.typeView.setText("积分消费");
        } else if ("1005".equals(category))
        {
            holder.typeView.setText("积分兑换");
        } else if ("1006".equals(category))
        {
            holder.typeView.setText("购物退款");
        }
        return convertView;
    }

    public void setProfits(List<Profit> rows)
    {
        this.profits = rows;
        notifyDataSetChanged();
    }

    /**
     * Only stores the code and does not redraw. Labels change when rows are next bound, for
     * example after setProfits calls notifyDataSetChanged.
     */
    public void setCategory(String type)
    {
        this.category = type;
    }

    static class ProfitViewHolder
    {
        TextView nameView;
        TextView timeView;
        TextView rmbView;
        TextView typeView;
    }
}

/*
 * Renders one row per Order: thumbnail, goods name, order number, spec, unit price times quantity,
 * creation time, total, a status label and an optional refund badge. Views are inflated once per
 * row view and reused through the holder kept in the view tag. setOrders swaps the whole list and
 * asks the list view to redraw.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Order;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter
{

	private List<Order> orders;
	private Context context;

	@Override
	public Object getItem(int position)
	{
		return getOrder(position);
	}

	public OrderAdapter(Context context, List<Order> rows)
	{
		this.context = context;
		this.orders = rows;
	}

	@Override
	public int getCount()
	{
		return orders.size();
	}

	public Order getOrder(int position)
	{
		return orders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		OrderViewHolder holder = null;

		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			holder = new OrderViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.orderNoView = (TextView) convertView.findViewById(R.id.order_no);
			holder.specView = (TextView) convertView.findViewById(R.id.spec);
			holder.priceNumView = (TextView) convertView.findViewById(R.id.price_num);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.status);
			holder.refundsStatusView = (TextView) convertView.findViewById(R.id.refunds_status);
			holder.picView = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		}
		else
		{
			holder = (OrderViewHolder) convertView.getTag();
		}

		Order order = getOrder(position);
		
		// The goods image may hold several URLs joined by semicolons, and only the first is
		// loaded; for example, "a.jpg;b.jpg" gives "a.jpg". An empty value or a value with no
		// semicolon is passed through unchanged.
		String imgurl;
		if(! TextUtils.isEmpty(order.getGoods_image()) && order.getGoods_image().contains(";")){
			imgurl = order.getGoods_image().split(";")[0];
		} else {
			imgurl = order.getGoods_image();
		}
		ImageLoader.loadImage(context, holder.picView, imgurl);
		
		holder.nameView.setText(order.getGoods_name());
		holder.orderNoView.setText("订单号："+order.getOrder_sn());
		holder.specView.setText("规格："+order.getSelectextra());
		holder.priceNumView.setText(order.getPrice()+"*"+order.getNum()+"件");
		// Createtime must be a numeric string; Long.valueOf throws NumberFormatException on
		// anything else, including null.
		holder.timeView.setText(DateUtils.formatDate(Long.valueOf(order.getCreatetime()), "yyyy-MM-dd HH:mm:ss"));
		holder.priceView.setText(order.getTotal() + "元");

		// State codes 0, 1, 3 and 4 each map directly to one label. State 2 is split further by
		// pickup mode and address below.
		if ("0".equals(order.getState()))
		{
			holder.statusView.setText("已取消");
		}
		else if ("1".equals(order.getState()))
		{
			holder.statusView.setText("待付款");
		}
		else if ("2".equals(order.getState()))
		{
			// In state 2, a self-pickup order shows the pickup label. Otherwise an empty address
			// shows a prompt to add one, and a filled address shows the awaiting-shipment label.
			if (order.getOrderselftake()==1)
			{
				holder.statusView.setText("待自取货");
			}
			else
			{
				if (TextUtils.isEmpty(order.getAddress()))
				{
					holder.statusView.setText("待增地址");
				}
				else
				{
					holder.statusView.setText("待发货");
				}
			}
		}
		else if ("3".equals(order.getState()))
		{
			holder.statusView.setText("待收货");
		}
		else if ("4".equals(order.getState()))
		{
			holder.statusView.setText("已完成");
		}
		
		// The refund badge appears only when ispromise is 1 and canrefunds is 1 (refundable,
		// green) or 3 (refunded, grey). Every other path sets it GONE, so a recycled row never
		// keeps the badge of its previous order.
		if(order.getIspromise() == 1){
			if(order.getCanrefunds()==1){
				holder.refundsStatusView.setVisibility(View.VISIBLE);
				holder.refundsStatusView.setBackgroundColor(Color.parseColor("#b9cc4f"));
				holder.refundsStatusView.setText("可退款");
			}else if(order.getCanrefunds()==3){
				holder.refundsStatusView.setVisibility(View.VISIBLE);
				holder.refundsStatusView.setBackgroundColor(Color.parseColor("#d2d2cd"));
				holder.refundsStatusView.setText("已退款");
			}else{
				holder.refundsStatusView.setVisibility(View.GONE);
			}
		}else{
			holder.refundsStatusView.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	/**
	 * Stores the given list reference rather than a copy, then triggers a redraw of all rows.
	 */
	public void setOrders(List<Order> rows)
	{
		this.orders = rows;
		notifyDataSetChanged();
	}

	static class OrderViewHolder
	{
		TextView nameView;
		TextView orderNoView;
		TextView specView;
		TextView priceNumView;
		TextView timeView;
		TextView priceView;
		TextView refundsStatusView;
		TextView statusView;
		ImageView picView;
	}
}

/*
 * Binds product records to list rows and reuses row views through a ViewHolder. Each row shows the
 * first product image, name, current price, an optional struck-through old price, day count and
 * sales count. It then shows or hides the refund promise text and the daily points line according
 * to the record's fields.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Good;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodAdapter extends BaseAdapter {

	private Context     context;
	private List<Good> goods;

	public GoodAdapter(Context context, List<Good> rows) {
		super();
		this.context = context;
		this.goods = rows;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return getGood(position);
	}

	public Good getGood(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_good, null);

			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.oldPriceView = (TextView) convertView.findViewById(R.id.price_old);
			holder.saleNumView = (TextView) convertView.findViewById(R.id.sale_num);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.dayView = (TextView) convertView.findViewById(R.id.day);
			holder.buyMoneyView = (TextView) convertView.findViewById(R.id.buy_money);
			holder.buyVipLevelView = (TextView) convertView.findViewById(R.id.buy_vip_level);
			holder.rebateView = (TextView) convertView.findViewById(R.id.unice_rmbToByauto);
			holder.sendView = (TextView) convertView.findViewById(R.id.tv_send);

			holder.imageView = (ImageView) convertView.findViewById(R.id.pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Good good = getGood(position);
		if (TextUtils.isEmpty(good.getImage())) {
			holder.imageView.setImageResource(R.drawable.default_good_img);
		} else {
			String imgUrl;
			// The image field may hold several URLs separated by semicolons, and only the first is
			// loaded; for a;b the row loads a.
			if (good.getImage().contains(";")) {
				imgUrl = good.getImage().split(";")[0];
			} else {
				imgUrl = good.getImage();
			}
			ImageLoader.loadImage(context, holder.imageView, imgUrl);
		}
		holder.nameView.setText(good.getName());
		holder.priceView.setText("￥" + good.getNowprice());
		// The old price appears only when it is non-empty and parses to more than zero; a
		// non-numeric value throws NumberFormatException.
		if (!TextUtils.isEmpty(good.getOldprice()) && Double.valueOf(good.getOldprice()) > 0) {
			holder.oldPriceView.setText("￥" + good.getOldprice());
			holder.oldPriceView.setVisibility(View.VISIBLE);
			holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.oldPriceView.setVisibility(View.GONE);
		}

		// The day count is shown with the 天 suffix, and the same value feeds the refund text
		// below.
		holder.dayView.setText(good.getDay() + "天");

		holder.saleNumView.setText("已售" + good.getSellnum() + "件");

		// An ispromise value of 1 shows the refund line, built from the day count and the
		// getIce_rmbTo0 amount, together with the send marker. Any other value hides both.
		if (good.getIspromise() == 1) {
			//是
			holder.buyMoneyView.setVisibility(View.VISIBLE);
			holder.sendView.setVisibility(View.VISIBLE);
			holder.buyMoneyView.setText("收到商品使用" + good.getDay() + "天后您对本商城商品有任何的不满意可退款" + good.getIce_rmbTo0() +"元");
		} else {
			//否
			holder.buyMoneyView.setVisibility(View.GONE);
			holder.sendView.setVisibility(View.GONE);
		}



		// The daily points line is hidden when the value is empty or parses to exactly 0.
		// Otherwise it is formatted by DateUtils.formatMoney, and a non-numeric value throws
		// NumberFormatException.
		if(TextUtils.isEmpty(good.getUnice_rmbToByauto())){
			holder.rebateView.setVisibility(View.GONE);
		}else{
			double rmbTemp = Double.valueOf(good.getUnice_rmbToByauto());
			if (rmbTemp == 0) {
				holder.rebateView.setVisibility(View.GONE);
			}else {
				holder.rebateView.setVisibility(View.VISIBLE);
				holder.rebateView.setText("每天到账积分：" + DateUtils.formatMoney(Double.parseDouble(good.getUnice_rmbToByauto())));
			}
		}

		return convertView;
	}

	/**
	 * Replaces the backing list and asks the view to rebind.
	 */
	public void setGoods(List<Good> rows) {
		this.goods = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView  nameView;
		TextView  oldPriceView;
		TextView  saleNumView;
		TextView  statusView;
		TextView  priceView;
		TextView  dayView;
		TextView  buyMoneyView;
		TextView  buyVipLevelView;
		TextView  sendView;
		ImageView imageView;
		TextView  rebateView;
	}
}

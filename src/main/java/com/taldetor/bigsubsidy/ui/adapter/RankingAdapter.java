/*
 * Draws a leaderboard in which each row has a rank marker, a masked name, an avatar and one value
 * whose form depends on the type given at construction. The rank is taken from the list position,
 * so the list must already be in rank order. setRankings swaps the list and redraws.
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
import com.taldetor.bigsubsidy.bean.Ranking;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.List;

public class RankingAdapter extends BaseAdapter
{

	private List<Ranking> rankings;
	private Context context;
	/**
	 * Chooses the value column: 0 shows the total amount, 1 a head count, 3 level and experience,
	 * and any other value the influence score.
	 */
	private int type;
	
	@Override
	public Object getItem(int position)
	{
		return getRanking(position);
	}

	public RankingAdapter(Context context, List<Ranking> rows, int type)
	{
		this.context = context;
		this.rankings = rows;
		this.type = type;
	}

	@Override
	public int getCount()
	{
		return rankings.size();
	}

	public Ranking getRanking(int position)
	{
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RankingViewHolder holder = null;

		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ranking, null);
			holder = new RankingViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.profitView = (TextView) convertView
					.findViewById(R.id.profit);
			holder.rankView = (TextView)convertView.findViewById(R.id.tv_ranking_num);
			holder.userHeadView = (ImageView) convertView
					.findViewById(R.id.user_head);
			holder.rankIconView = (ImageView)convertView.findViewById(R.id.iv_ranking_num);
			
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (RankingViewHolder) convertView.getTag();
		}

		Ranking ranking = getRanking(position);
		
		
		// Positions 0 to 2 show medal icons and hide the number. From position 3 on, the icon is
		// hidden and the one-based number shows; for example, position 3 shows "4". Both views are
		// set on every bind, so recycled rows switch cleanly.
		if (position == 0)
		{
			holder.rankIconView.setImageResource(R.drawable.prize_fst);
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setVisibility(View.GONE);
		}
		else if (position == 1)
		{
			holder.rankIconView.setImageResource(R.drawable.prize_sec);
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setVisibility(View.GONE);
		}
		else if (position == 2)
		{
			holder.rankIconView.setImageResource(R.drawable.prize_thd);
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setVisibility(View.GONE);
		}
		else
		{
			holder.rankIconView.setVisibility(View.GONE);
			holder.rankView.setVisibility(View.VISIBLE);
			holder.rankView.setText(""+(position+1));
		}
		
		String nameStr;
		// Names of 11 or more characters keep the first three and last four characters with four
		// asterisks between them; for example, "abcdefghijk" becomes "abc****hijk". Shorter names
		// show in full, and a null name throws NullPointerException.
		if (ranking.getName().length()>=11)
		{
			nameStr =ranking.getName().substring(0, 3)+"****"+ranking.getName().substring(ranking.getName().length()-4, ranking.getName().length());
		}
		else
		{
			nameStr =ranking.getName();
		}
		
		holder.nameView.setText(nameStr);
		if(type == 0){
			holder.profitView.setText(""+ranking.getTotalrmb());
		}
		else if(type == 1)
		{
			holder.profitView.setText(ranking.getTotal_mannum()+"人");
		}
		else if (type == 3)
		{
			// An empty experience value shows an unknown marker. Otherwise the string must parse
			// as a double, or Double.valueOf throws NumberFormatException.
			if(TextUtils.isEmpty(ranking.getNowscore())){
				holder.profitView.setText("等级："+ranking.getLevel()+"　经验值："+"未知");
			}else{
				holder.profitView.setText("等级："+ranking.getLevel()+"　经验值："+DateUtils.formatMoney(Double.valueOf(ranking.getNowscore())));
			}
		}
		else
		{
			// The team score follows the same rule: empty shows unknown, and anything else must
			// parse as a double before formatting.
			if(TextUtils.isEmpty(ranking.getTeamscore())){
				holder.profitView.setText("影响力值："+"未知");
			}else{
				holder.profitView.setText("影响力值："+DateUtils.formatMoney(Double.valueOf(ranking.getTeamscore())));
			}
		}
		
		ImageLoader.loadImage(context, holder.userHeadView,
				ranking.getAvatar());
		return convertView;
	}

	public void setRankings(List<Ranking> rows)
	{
		this.rankings = rows;
		notifyDataSetChanged();
	}

	static class RankingViewHolder
	{
		TextView nameView;
		TextView profitView;
		ImageView userHeadView;
		ImageView rankIconView;
		TextView rankView;
	}
}

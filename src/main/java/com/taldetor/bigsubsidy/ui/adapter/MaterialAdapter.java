/*
 * Binds shareable material entries to list rows, each showing an image and its text, with a share
 * button wired per row. Tapping share hands ShareUtils the material's text, image and web link,
 * along with the current user's share title and id.
 */
package com.taldetor.bigsubsidy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Material;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.ShareUtils;

import java.util.List;

/**
 * 素材列表适配器
 */
public class MaterialAdapter extends BaseAdapter {

	private Context      context;
	private List<Material> materials;

	public MaterialAdapter(Context context, List<Material> rows) {
		super();
		this.context = context;
		this.materials = rows;
	}

	@Override
	public int getCount() {
		return materials.size();
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	public Material getMaterial(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_material, null);
			holder = new ViewHolder();

			holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.sharedImageView = (ImageView) convertView.findViewById(R.id.img_shared);
			holder.soundImageView = (ImageView) convertView.findViewById(R.id.img_sound);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Material material = getMaterial(position);

		// The image is loaded from the stored path as is, while the share call below prefixes
		// ApiUrls.imageUrl to the same path.
		ImageLoader.loadImage(context, holder.imageView, material.getImgurl());

		holder.descriptionView.setText(material.getTxt());

		// The listener is rebound on every bind so a recycled row shares the material it now
		// holds. The user info is read at tap time, so it reflects whoever is logged in then.
		holder.sharedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share text is the material text followed by the invite-code label and the
				// user id; text T and id 7 give T我的邀请码7.
				ShareUtils.share(context, false, null,
						LazyguestApplication.getInstance().getUserInfo().getWxsharetitel(),
						material.getTxt() + "我的邀请码" + LazyguestApplication.getInstance().getUserInfo().getId(),
						ApiUrls.imageUrl + material.getImgurl(), material.getWeburl());
			}
		});



		return convertView;
	}

	/**
	 * Replaces the backing list and asks the view to rebind.
	 */
	public void setMaterials(List<Material> rows) {
		this.materials = rows;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView  descriptionView;
		ImageView imageView;
		ImageView sharedImageView;
		ImageView soundImageView;
	}
}

/*
 * Fragment that shows one image: newInstance stores the URL in the arguments, and onCreateView
 * loads it into a plain ImageView scaled to fit the page.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldetor.bigsubsidy.common.ImageLoader;

/**
 * 一张大图，ImagePagerActivity 的一页
 */
public class ImageDetailFragment extends Fragment {

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		// The URL goes into the arguments bundle rather than a field because Android recreates
		// fragments with their arguments but not their fields.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.loadImage(getActivity(), imageView, getArguments().getString("url"));
		return imageView;
	}
}

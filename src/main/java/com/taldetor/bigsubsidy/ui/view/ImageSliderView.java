/*
 * Renders one page of a slider built on the daimajia BaseSliderView library, as an image with a
 * loading bar and no caption. getView() inflates the page and calls bindEventAndShow(). That
 * method forwards clicks to the slider click listener, starts loading the url through ImageLoader
 * and applies the scale type. The load callbacks hide the progress bar and put either the bitmap
 * or the error resource into the image.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ImageLoader;

/**
 * This is ImageSliderView
 * 不带描述文字的轮播图页
 */
public class ImageSliderView extends BaseSliderView {
    /**
     * Set anew in each getView(); the load callbacks read this field when they run, so they act on
     * the bar of the most recently inflated page.
     */
    private ProgressBar progressBar;

    public ImageSliderView(Context context) {
        super(context);
        // Attaches an empty Bundle at construction, so the slide has one even if the caller sets
        // none.
        bundle(new Bundle());
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_render_type_default_no_desc, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        // Must be assigned before bindEventAndShow, because both load callbacks hide this bar.
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        bindEventAndShow(v, target);
        return v;
    }

    @Override
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        // Captured because inside the anonymous listener "this" refers to the listener, while the
        // callback must receive the slide.
        final ImageSliderView imageSlider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(imageSlider);
                }
            }
        });
        // With no image view there is nothing to load into, so neither loading nor scale type is
        // applied; the click listener is still set.
        if (targetImageView == null)
            return;

        // Only a url is loaded, through ImageLoader; the app sets no file or resource image.
        if (getUrl() != null) {
            ImageLoader.loadImageWithCallback(mContext, targetImageView, getUrl(),
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            progressBar.setVisibility(View.GONE);
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            progressBar.setVisibility(View.GONE);
                            // On failure the image shows the error resource.
                            container.setImageResource(getError());
                        }
                    });
        } else {
            // With no url the method returns here, so the scale type below is set only on slides
            // that start a load.
            return;
        }

        // Maps the library's scale types onto ImageView ones; any other value leaves the view's
        // scale type as the layout set it.
        switch (getScaleType()) {
            case Fit:
                targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case CenterCrop:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CenterInside:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
        }
    }
}

/*
 * Renders one page of a slider built on the daimajia BaseSliderView library, as an image with a
 * caption and a loading bar. getView() inflates the page, fills the caption from getDescription()
 * and calls bindEventAndShow(). That method forwards clicks to the slider click listener, loads
 * the url through ImageLoader and applies the scale type. The load callbacks hide the progress bar
 * and show either the bitmap or the error resource.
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
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.common.ImageLoader;

/**
 * This is TextSliderView
 * 带描述文字的轮播图页
 */
public class TextSliderView extends BaseSliderView {
    /**
     * Set anew in each getView(); the load callbacks read this field when they run, so they act on
     * the bar of the most recently inflated page.
     */
    private ProgressBar progressBar;


    public TextSliderView(Context context) {
        super(context);
        // Attaches an empty Bundle at construction, so the slide has one even if the caller sets
        // none.
        bundle(new Bundle());
    }

    @Override
    public View getView() {
        // Uses the layout with a description, and sets its text from getDescription().
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_render_type_default, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) v.findViewById(R.id.description);

        description.setText(getDescription());
        // Must be assigned before bindEventAndShow, because both load callbacks hide this bar.
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        bindEventAndShow(v, target);
        return v;
    }

    @Override
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        // Captured because inside the anonymous listener "this" refers to the listener, while the
        // click callback must receive the slide itself.
        final TextSliderView textSlider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(textSlider);
                }
            }
        });
        // With no image view, loading and scale type are skipped; the click listener above is
        // still in place.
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

        // Maps the library's scale types onto ImageView ones; the default case leaves the scale
        // type from the layout untouched.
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
                default:
                    break;
        }
    }
}

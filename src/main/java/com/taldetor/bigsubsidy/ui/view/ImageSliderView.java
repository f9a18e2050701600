package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
    private ProgressBar progressBar;

    public ImageSliderView(Context context) {
        super(context);
        a(new Bundle());
    }

    @Override
    public View g() {
        // Uses the layout without a description, so no text is set.
        View v = LayoutInflater.from(f()).inflate(R.layout.my_render_type_default_no_desc, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        // Must be assigned before a(v, target), because both load callbacks hide this bar.
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        a(v, target);
        return v;
    }

    @Override
    protected void a(View v, ImageView targetImageView) {
        final ImageSliderView imageSlider = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (e != null) {
                    e.a(imageSlider);
                }
            }
        });
        // With no ImageView the click listener is still set, but nothing is loaded.
        if (targetImageView == null)
            return;

        //如果设置了图片地址，则加载网络图片，否则使用设置的文件，
        //如果都为空则，如果有默认资源则使用，如果仍然为空，则不作为
        if (f != null) {
            // Called before any source is checked, even when none of b_3, c_3 or d_3 is set.
            f.c(this);
        }

        // Source order: b_3 through ImageLoader, then the c_3 file path, then resource d_3.
        if (b_3 != null) {
            ImageLoader.loadImageWithCallback(a, targetImageView, a(),
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            progressBar.setVisibility(View.GONE);
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            progressBar.setVisibility(View.GONE);
                            // On failure the image shows resource d(), and false is reported to f
                            // along with this page.
                            container.setImageResource(d());
                            if (f != null) {
                                f.a(false, imageSlider);
                            }
                        }
                    });
        } else if (c_3 != null) {
            // Decoding happens synchronously on the calling thread. BitmapFactory returns null for
            // a file it cannot decode.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(c_3.getPath()));
        } else if (d_3 != 0) {
            targetImageView.setImageResource(d_3);
        } else {
            // With no source, the scale type is left untouched.
            return;
        }

        // There is no default branch, so values not listed keep the ImageView's existing scale
        // type.
        switch (g) {
            case Fit:
                targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case CenterCrop:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CenterInside:
                targetImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case FitStart:
                targetImageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
        }
    }
}

/*
 * Shows one Material passed in by MaterialActivity: its image and text, plus share and sound
 * buttons. onCreate reads the Serializable "material" extra. When the extra is absent it shows a
 * toast and closes the screen, so showMaterial and viewOnClick can rely on material being set.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.Material;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.ShareUtils;

/**
 * 素材详情
 */
public class MaterialDetailActivity extends BaseActivity {
    @ViewInject(R.id.img)
    private ImageView image;
    @ViewInject(R.id.description)
    private TextView description;
    private Material material;// 素材

    @ViewInject(R.id.img_sound)
    private ImageView soundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        setTitleText("素材详情");
        ViewUtils.inject(this);
        material = (Material) getIntent().getSerializableExtra("material");
        if (material == null) {
            showToast("素材为空");
            finish();
        } else {
            showMaterial();
        }
    }

    private void showMaterial() {
        // Loads the image from getImgurl as stored, while the share call below builds its image
        // URL by putting ApiUrls.imageUrl in front of the same value.
        ImageLoader.loadImage(this, image, material.getImgurl());
        description.setText(material.getTxt());
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        if (v.getId() == R.id.btn_shared) {// 分享
            // The shared text is the material text followed by the invitation-code label and the
            // user's id, and the link is the material's web URL.
            ShareUtils.share(this, false, null,
                    LazyguestApplication.getInstance().getUserInfo().getWxsharetitel(),
                    material.getTxt() + "我的邀请码" + LazyguestApplication.getInstance().getUserInfo().getId(),
                    ApiUrls.imageUrl + material.getImgurl(),
                    material.getWeburl());
        } else if (v.getId() == R.id.img_sound && player != null) {// 语音
            playSound();
        }
    }

    private MediaPlayer player;// 语音播放器
    private AnimationDrawable animation;// 语音播放动画

    /**
     * 开始播放语音
     */
    private void playSound() {
        // Skips the call while audio is already playing. stop() comes before start() because
        // AnimationDrawable.start() does nothing while the animation is already running, so the
        // frames restart from the first one.
        if (player != null && !player.isPlaying()) {
            soundImage.setImageResource(R.drawable.sound_play);
            // The sound_play resource must be an animation drawable, because getDrawable is cast
            // to AnimationDrawable.
            animation = (AnimationDrawable) soundImage.getDrawable();
            animation.stop();
            animation.start();
            player.start();
        }
    }
}

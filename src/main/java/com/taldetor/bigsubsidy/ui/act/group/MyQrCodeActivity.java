/*
 * Shows the signed-in user's avatar, name and a QR code built from their qrcodeurl, and lets them
 * copy that URL or share a picture of the card. showUserInfo closes the screen when no user info
 * is held. Otherwise it loads the avatar through ImageLoader, using a callback that reshapes it
 * with BitmapUtil.toAvatarBitmap, and draws the QR code with createQrCode. Sharing snapshots
 * sharedView into a per-user PNG in the image cache and passes that path to ShareUtils.share.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.util.BitmapUtil;
import com.taldetor.bigsubsidy.util.ImageCacheUtils;
import com.taldetor.bigsubsidy.util.LogUtils;
import com.taldetor.bigsubsidy.util.ShareUtils;

import java.io.File;
import java.util.Hashtable;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends BaseActivity {
    @ViewInject(R.id.qr_code)
    private ImageView qrCodeImage;
    @ViewInject(R.id.user_head)
    private ImageView avatarImage;
    @ViewInject(R.id.name)
    private TextView nameText;

    @ViewInject(R.id.shared_view)
    private LinearLayout sharedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        setTitleText("我的二维码");
        ViewUtils.inject(this);
        showUserInfo();
    }

    private void showUserInfo() {
        if (LazyguestApplication.getInstance().getUserInfo() == null) {
            finish();
        } else {
            UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
            String avatar = userInfo.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.loadImageWithCallback(this, avatarImage, avatar, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                  BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Both the loaded bitmap and the drawable given on failure go through
                        // toAvatarBitmap, so the avatar gets the same treatment either way.
                        container.setImageBitmap(BitmapUtil.toAvatarBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        container.setImageBitmap(BitmapUtil.toAvatarBitmap(((BitmapDrawable)drawable).getBitmap()));
                    }
                });
            }
            nameText.setText("我是" + userInfo.getName());
            // 800 is the requested side of the square code in pixels. The bitmap may come back
            // smaller after createQrCode trims its border.
            Bitmap bitmap = createQrCode(userInfo.getQrcodeurl(), 800);
            qrCodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        if (v.getId() == R.id.btn_copy_link) {// 复制网址
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("text", LazyguestApplication.getInstance().getUserInfo().getQrcodeurl());
            myClipboard.setPrimaryClip(myClip);
            showToast("复制成功");
        } else if (v.getId() == R.id.btn_invitation) {// 分享
            // The file name depends only on the user id. Once written, the same image is reused on
            // later shares, even if the view's content has changed since.
            String imagePath = ImageCacheUtils.getImageCacheDir(this) + "share_img_" + LazyguestApplication.getInstance().getUserId() + ".png";
            File file = new File(imagePath);
            if (!file.exists()) {
                sharedView.setDrawingCacheEnabled(true);
                sharedView.buildDrawingCache();
                // The drawing cache is copied before it is disabled, because disabling the cache
                // releases the cached bitmap.
                Bitmap bitmap = Bitmap.createBitmap(sharedView.getDrawingCache());
                sharedView.setDrawingCacheEnabled(false);
                // Saved under the same name used in imagePath above, which the share call then
                // reads.
                ImageCacheUtils.saveBitmap(this, "share_img_" + LazyguestApplication.getInstance().getUserId() + ".png", bitmap);
            }

            // The image URL argument is empty here, and the local imagePath and the QR URL are
            // passed instead.
            ShareUtils.share(this, false, null,
                    LazyguestApplication.getInstance().getUserInfo().getWxsharetitel(),
                    LazyguestApplication.getInstance().getUserInfo().getWxsharecontent(),
                    "",
                    imagePath,
                    LazyguestApplication.getInstance().getUserInfo().getQrcodeurl());
        }
    }

    /**
     * 生成二维码
     * @param content 网址
     * @param widthAndHeight 二维码的长与宽
     * @return 二维码图片
     */
    public static Bitmap createQrCode(String content, int widthAndHeight) {
        // The UTF-8 character set lets the encoder carry non-ASCII characters in the content.
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight,
                    hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int firstBlackPointX = 0;
        int firstBlackPointY = 0;
        boolean isFirstBlackPoint = false;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Only dark modules are written. Every other entry stays 0, which in ARGB_8888 is a fully
        // transparent pixel rather than white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Records the first dark pixel in row-major order, which is the top-left
                    // corner of the top-left finder pattern and marks where the blank margin ends.
                    if (!isFirstBlackPoint) {
                        isFirstBlackPoint = true;
                        firstBlackPointX = x;
                        firstBlackPointY = y;
                        LogUtils.debug("createQRCode", "x y = " + x + " " + y);
                    }
                    pixels[y * width + x] = 0xff000000;

                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // 裁掉四周多余的空白，只保留20像素的边
        if (firstBlackPointX > 20) {
            firstBlackPointX -= 20;
            firstBlackPointY -= 20;
            int w = width - firstBlackPointX * 2;
            int h = height - firstBlackPointY * 2;
            if (firstBlackPointX >= 0 && firstBlackPointY >= 0) {
                Bitmap bitmapQR = Bitmap.createBitmap(bitmap, firstBlackPointX,
                        firstBlackPointY, w, h);
                return bitmapQR;
            }
        }
        return bitmap;
    }
}

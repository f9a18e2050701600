// Stand-in for ShareSDK's onekeyshare cn.sharesdk.onekeyshare.OnekeyShare. show() offers a plain
// dialog of the share platforms and the customer logos; choosing a platform runs the
// ShareContentCustomizeCallback on its ShareParams and sends nothing (no network).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    /** The platforms the app's share callback names. */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments"};
    private static final String[] PLATFORM_LABELS = {"微信", "微信朋友圈"};

    /** What the last share handed to a platform, for tests to read. */
    public static Platform.ShareParams lastShared;

    /** What is shared; the callback changes it for the chosen platform. */
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private final List<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    // The comment, site, venue, theme, dialog mode and silence change nothing in this plain dialog,
    // whose shares are never sent.
    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void setSilent(boolean silent) {
    }

    /** Shares straight to this platform, with no dialog. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** Adds a button of the caller's own to the dialog. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        CustomerLogo logo = new CustomerLogo();
        logo.logo = enableLogo;
        logo.label = label;
        logo.listener = listener;
        customerLogos.add(logo);
    }

    public void show(Context context) {
        if (platform != null) {
            share(platform);
            return;
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("分享").setView(list)
                .setNegativeButton("取消", null).create();
        for (int i = 0; i < PLATFORMS.length; i++) {
            final String name = PLATFORMS[i];
            Button button = new Button(context);
            button.setText(PLATFORM_LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    share(name);
                }
            });
            list.addView(button);
        }
        for (final CustomerLogo logo : customerLogos) {
            Button button = new Button(context);
            button.setText(logo.label);
            button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), logo.logo), null, null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    logo.listener.onClick(v);
                }
            });
            list.addView(button);
        }
        dialog.show();
    }

    private void share(String name) {
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(name), params);
        }
        lastShared = params;
    }

    private static class CustomerLogo {
        Bitmap logo;
        String label;
        View.OnClickListener listener;
    }
}

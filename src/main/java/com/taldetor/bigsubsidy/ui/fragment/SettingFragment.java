/*
 * Shows the signed-in user's profile, the app version and the unread message count, and turns taps
 * on menu rows into activity launches. initViews binds the profile once, and only when the
 * application holds user info. After that, refreshIfLoaded can bind it again. Logout re-saves the
 * stored credentials, releases the shared HTTP helper and starts the login screen from the
 * activity. MainActivity.messageCountText is pointed at this fragment's badge so that other code
 * can update the count.
 */
package com.taldetor.bigsubsidy.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.ui.act.AboutLazzyActivity;
import com.taldetor.bigsubsidy.ui.act.MainActivity;
import com.taldetor.bigsubsidy.ui.act.MipcaActivityCapture;
import com.taldetor.bigsubsidy.ui.act.SystemSettingActivity;
import com.taldetor.bigsubsidy.ui.act.WebActivity;
import com.taldetor.bigsubsidy.ui.act.chat.SysMsgActivity;
import com.taldetor.bigsubsidy.ui.act.good.MyDistriOrderActivity;
import com.taldetor.bigsubsidy.ui.act.good.UpgradeVipActivity;
import com.taldetor.bigsubsidy.ui.act.group.MyGroupActivity;
import com.taldetor.bigsubsidy.ui.act.group.MyQrCodeActivity;
import com.taldetor.bigsubsidy.ui.act.group.TotalProfitActivity;
import com.taldetor.bigsubsidy.ui.act.user.LoginActivity;
import com.taldetor.bigsubsidy.ui.act.user.ModifyPwdActivity;
import com.taldetor.bigsubsidy.ui.act.user.UserInfoActivity;
import com.taldetor.bigsubsidy.ui.act.user.WithdrawalsActivity;
import com.taldetor.bigsubsidy.ui.act.user.WithdrawalsRecordActivity;
import com.taldetor.bigsubsidy.util.BitmapUtil;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.Calendar;

public class SettingFragment extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView titleText;

    @ViewInject(R.id.tv_vip)
    private TextView vipText;

    @ViewInject(R.id.ib_back)
    private ImageView backButton;

    @ViewInject(R.id.user_head)
    private ImageView userHead;

    @ViewInject(R.id.name)
    private TextView nameText;

    @ViewInject(R.id.phone)
    private TextView phoneText;

    @ViewInject(R.id.add_time)
    private TextView addTimeText;

    @ViewInject(R.id.version)
    private TextView versionText;

    @ViewInject(R.id.copyright)
    private TextView copyrightText;
    @ViewInject(R.id.scan_code)
    private RelativeLayout scanCodeLayout;

    /**
     * Becomes true only in initViews once user info exists. It guards refreshIfLoaded so
     * bindUserInfo never runs before a profile has been seen.
     */
    private boolean profileLoaded = false;

    /**
     * Cast from getActivity in onCreateView and used as the context for every Intent.
     */
    private MainActivity mainActivity;

    public void refreshIfLoaded() {
        if (profileLoaded)
            bindUserInfo();
    }

    @Override
    public boolean viewOnClick(View v) {
        // Reports whether the id was handled. It is false only for ids outside the listed rows.
        boolean valid = true;
        switch (v.getId()) {
            case R.id.person_info: {
                Intent intent = new Intent(mainActivity,UserInfoActivity.class);
                // Started from the fragment with request code 102, so the result returns through
                // this fragment rather than only the activity.
                startActivityForResult(intent,102);
                break;
            }
            case R.id.modify_pwd_img: {
                Intent intent = new Intent(mainActivity,ModifyPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.group_vip: {
                Intent intent = new Intent(mainActivity, UpgradeVipActivity.class);
                // UpgradeVipActivity receives the extra type = 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.group_withdrawals:{
                Intent intent = new Intent(mainActivity,WithdrawalsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.group_redbag:{
                Intent intent = new Intent(mainActivity,TotalProfitActivity.class);
                // Opens TotalProfitActivity with the extra flag = "redbag", in contrast to the
                // plain launch from the profit statistics screen.
                intent.putExtra("flag","redbag");
                startActivity(intent);
                break;
            }
            case R.id.group_my:{
                Intent intent = new Intent(mainActivity, MyGroupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.group_promotion_material:{
                Intent intent = new Intent(mainActivity, SysMsgActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.group_qrcode: {
                Intent intent = new Intent(mainActivity, MyQrCodeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.group_distribution_order: {
                Intent intent = new Intent(mainActivity, MyDistriOrderActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.scan_code:{
                Intent intent=new Intent(mainActivity, MipcaActivityCapture.class);
                startActivity(intent);
                break;
            }
            case R.id.withdrawals_record:{
                Intent intent=new Intent(mainActivity,WithdrawalsRecordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.about_us :{
                Intent intent=new Intent(mainActivity,AboutLazzyActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.system_setting :{
                Intent intent=new Intent(mainActivity,SystemSettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_help: {
                Intent intent = new Intent(mainActivity,WebActivity.class);
                // The link is ApiUrls.baseUrl with a fixed page path appended, and the title is
                // passed along for WebActivity to read.
                intent.putExtra("link", ApiUrls.baseUrl + "mb/school.jsp");
                intent.putExtra("title", "新手指南");
                startActivity(intent);
                break;
            }
            case R.id.btn_rule_setting: {
                Intent intent = new Intent(mainActivity,WebActivity.class);
                intent.putExtra("link", ApiUrls.baseUrl + "mb/rule.jsp");
                intent.putExtra("title", "规则");
                startActivity(intent);
                break;
            }
            case R.id.btn_exit: {
                // Keeps the current username and saves an empty string as its paired value.
                LazyguestApplication.getInstance().saveCredentials(LazyguestApplication.getInstance().getUsername(), "");

                // Closes expired pooled connections on the current client first, and only then
                // releases the shared helper.
                BaseActivity.getHttpUtils().getHttpClient().getConnectionManager().closeExpiredConnections();
                BaseActivity.releaseHttpUtils();
                // 退出后返回登录页
                mainActivity.startActivityForResult(new Intent(mainActivity, LoginActivity.class), 101);
                break;
            }
            default:
                valid = false;
                break;
        }
        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Injection must precede initViews, which reads the injected views.
        ViewUtils.inject(this, v);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();

        initViews(v);
        return v;
    }

    /**
     * 初始控件
     */
    private void initViews(View v) {
        titleText.setText("我");
        backButton.setVisibility(View.GONE);

        // 绑定消息数量控件
        MainActivity.messageCountText = (TextView) v.findViewById(R.id.message_num);
        // The DAO is opened just to count unread messages and is closed right after.
        MessageDao messageHelper = new MessageDao(mainActivity);
        // The count is shown as plain digits; for example, 3 unread messages display "3".
        int count = messageHelper.countUnread();
        messageHelper.close();
        // 显示消息数量
        if (MainActivity.messageCountText != null) {
            MainActivity.messageCountText.setText(count + "");
        }

        // Stays as the fallback text if the package lookup throws, since the catch below swallows
        // every Exception.
        String versionName = "未知";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
                    .getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }
        versionText.setText("当前版本号V" + versionName);

        UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
        // With no user info at this point, the profile fields stay unbound and profileLoaded stays
        // false.
        if (!profileLoaded && userInfo != null) {
            profileLoaded = true;
            bindUserInfo();
        }
    }

    /**
     * Reads user info without null checks. The only callers run it after initViews has seen
     * non-null user info.
     */
    private void bindUserInfo() {
        String netUrl = LazyguestApplication.getInstance().getUserInfo().getAvatar();
        // An empty or null avatar URL skips loading and leaves userHead as it is.
        if (!TextUtils.isEmpty(netUrl)) {
            ImageLoader.loadImageWithCallback(getActivity(), userHead, netUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The loaded avatar is displayed as a round bitmap.
                    container.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    // Rounds the drawable the loader passes on failure, so the fallback image
                    // appears in the same round shape.
                    container.setImageBitmap(BitmapUtil.toRoundBitmap(((BitmapDrawable) drawable).getBitmap()));
                }
            });
        }

        nameText.setText(LazyguestApplication.getInstance().getUserInfo().getName());

        Calendar cal = Calendar.getInstance();
        // The end year comes from the device clock each time the profile is bound.
        copyrightText.setText("Copyright © 2015-" + cal.get(Calendar.YEAR));
        // Only the value 1 shows the scan-code row; any other value hides it.
        if (LazyguestApplication.getInstance().getUserInfo().getIsshopuser() == 1) {
            scanCodeLayout.setVisibility(View.VISIBLE);
        } else {
            scanCodeLayout.setVisibility(View.GONE);
        }

        UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
        // 是否为VIP
        if ("1".equals(userInfo.getVip())) {
            vipText.setVisibility(View.VISIBLE);
            // Shows the level after a "V " prefix; for example, level 3 displays "V 3".
            vipText.setText("V " + userInfo.getLevel());
        } else {
            vipText.setVisibility(View.GONE);
        }

        // Only the current value goes through formatMoney and must parse as a double. The total
        // is appended exactly as returned.
        phoneText.setText("经验值：" + DateUtils.formatMoney(Double.valueOf(userInfo.getNowscore())) + "/" + userInfo.getScore());

        // This amount also goes through formatMoney, so it must parse as a double too.
        addTimeText.setText("账户积分：" + DateUtils.formatMoney(Double.valueOf(userInfo.getNowtotalrmb())));
    }
}

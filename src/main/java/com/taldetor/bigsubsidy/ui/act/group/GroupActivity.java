/*
 * Shows the team-center screen from the user record the application keeps in memory, then
 * refreshes that record from the server. onCreate draws the cached UserInfo at once and posts
 * request 200. A successful reply that carries a user object replaces the cached record. Both
 * success and failure redraw through refreshUserInfo, so the screen ends on whatever the
 * application holds. Taps on the tiles open the matching sub-screens, and opening messages clears
 * the unread counter shown here.
 */
package com.taldetor.bigsubsidy.ui.act.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldetor.bigsubsidy.LazyguestApplication;
import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.RespObjectData;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.common.ApiUrls;
import com.taldetor.bigsubsidy.common.BaseActivity;
import com.taldetor.bigsubsidy.common.ImageLoader;
import com.taldetor.bigsubsidy.data.MessageDao;
import com.taldetor.bigsubsidy.ui.act.chat.SysMsgActivity;
import com.taldetor.bigsubsidy.ui.act.good.MyDistriOrderActivity;
import com.taldetor.bigsubsidy.ui.act.user.WithdrawalsActivity;
import com.taldetor.bigsubsidy.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

public class GroupActivity extends BaseActivity {

    @ViewInject(R.id.user_head)
    private ImageView userHead;
    @ViewInject(R.id.name_phone)
    private TextView nameAndPhone;
    @ViewInject(R.id.add_time)
    private TextView addTime;
    @ViewInject(R.id.my_profit)
    private TextView myProfit;
    @ViewInject(R.id.profit)
    private TextView profit;
    @ViewInject(R.id.my_group)
    private TextView myGroup;
    @ViewInject(R.id.distribution_order)
    private TextView distributionOrder;
    @ViewInject(R.id.my_message)
    private TextView myMessage;
    @ViewInject(R.id.promotion_material)
    private TextView promotionMaterial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        setTitleText("团队中心");

        // ViewUtils fills the @ViewInject fields here, so it must run after setContentView and
        // before refreshUserInfo, which writes to those views.
        ViewUtils.inject(this);

        // Cached data is drawn first so the screen is filled while request 200 is in flight; the
        // reply draws it again.
        refreshUserInfo();
        requestGroupInfo();
    }

    /**
     * Does nothing when the application holds no user, leaving the layout's own texts. Otherwise
     * every counter is rebuilt from the one UserInfo object, so a new object from the server
     * changes all of them together.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = LazyguestApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            ImageLoader.loadImage(this, userHead, userInfo.getAvatar());
            nameAndPhone.setText(userInfo.getName() + " " + userInfo.getMobile());
            addTime.setText("加入时间：" + DateUtils.formatDate(Long.valueOf(userInfo.getCreationDate()), "yyyy-MM-dd HH:mm:ss"));
            myProfit.setText(userInfo.getNowtotalrmb() + "积分");
            profit.setText(userInfo.getTotalrmb());
            myGroup.setText(userInfo.getTotal_mannum() + "个伙伴");
            distributionOrder.setText(userInfo.getOrdernum() + "个订单");
            promotionMaterial.setText(userInfo.getMatternum() + "个素材");

            // The unread count comes from the local message store, not from UserInfo. The DAO is
            // made anew on each refresh and closed as soon as it has counted.
            MessageDao messageDao = new MessageDao(this);
            int num = messageDao.countUnread();
            messageDao.close();
            myMessage.setText(num + "条未读");
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.btn_withdrawals:
                // 提现
                startActivity(new Intent(this, WithdrawalsActivity.class));
                break;
            case R.id.group_profit:
                // 收益明细
                startActivity(new Intent(this, GroupProfitStatisticsActivity.class));
                break;
            case R.id.group_my:
                // 我的小组
                startActivity(new Intent(this, MyGroupActivity.class));
                break;
            case R.id.group_distribution_order:
                // 分销订单
                startActivity(new Intent(this, MyDistriOrderActivity.class));
                break;
            case R.id.group_qrcode:
                // 二维码
                startActivity(new Intent(this, MyQrCodeActivity.class));
                break;
            case R.id.group_my_message:
                // 我的消息
                myMessage.setText("0条未读");
                startActivity(new Intent(this, SysMsgActivity.class));
                break;
            case R.id.group_promotion_material:
                // 推广素材
                startActivity(new Intent(this, MaterialActivity.class));
                break;
            default:
                break;
        }
    }

    /*
     * 请求团队中心数据
     */
    public void requestGroupInfo() {
        // "m" names the server operation. The 200 passed to postData is the request code that
        // onRequestFinished and handleRequestError match on.
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "200");
        postData(ApiUrls.plugUrl, map, 200);
    }

    @Override
    protected void onRequestFinished(int requestCode, String json) {
        super.onRequestFinished(requestCode, json);
        if (requestCode == 200) {
            RespObjectData<UserInfo> respObjectData = JSON.parseObject(json,
                    new TypeReference<RespObjectData<UserInfo>>() {
                    });
            // A reply without an object keeps the cached user, and the screen is still redrawn
            // from it.
            if (respObjectData.getObj() != null) {
                LazyguestApplication.getInstance().setUserInfo(respObjectData.getObj());
            }
            refreshUserInfo();
        }
    }

    @Override
    protected void handleRequestError(int requestCode, String errorMsg) {
        super.handleRequestError(requestCode, errorMsg);
        switch (requestCode) {
            case 200:
                // On failure the cached data is drawn again, so the screen keeps what it showed
                // before the request.
                refreshUserInfo();
                break;
            default:
                break;
        }
    }
}

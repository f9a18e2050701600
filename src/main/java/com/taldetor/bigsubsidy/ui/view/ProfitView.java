/*
 * Shows a user's points breakdown in one of two modes, cumulative (viewType 0) or today's
 * (viewType 1), built from view_profit with its text and help views injected by xUtils. setData
 * fills eight amount fields from a UserInfo, picking cumulative or daily getters by mode.
 * viewOnClick takes a clicked view and decides what to do with it. Help icons open one shared
 * popup holding an explanation. Detail rows start ProfitListActivity with a type code and a title.
 * The popup is built once in the constructor, so showDesc only swaps its text and anchors it under
 * the tapped view.
 */
package com.taldetor.bigsubsidy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.bean.UserInfo;
import com.taldetor.bigsubsidy.util.DateUtils;
import com.taldetor.bigsubsidy.ui.act.group.ProfitListActivity;

public class ProfitView extends LinearLayout {  
	/**
	 * Each ViewInject field stays null until ViewUtils.inject runs in the constructor, which looks
	 * its id up in the inflated view_profit layout.
	 */
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit)
	private TextView profitText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.available)
	private TextView availableText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_good)
	private TextView goodText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_reg)
	private TextView regText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_redbag)
	private TextView redbagText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_freeze)
	private TextView freezeText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_consume)
	private TextView consumeText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_withdrawals)
	private TextView withdrawalsText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.profit_tip)
	private TextView tipText;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.all_help)
	private LinearLayout allHelp;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.available_help)
	private LinearLayout availableHelp;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.reg_help)
	private LinearLayout regHelp;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.good_help)
	private LinearLayout goodHelp;
	@com.lidroid.xutils.view.annotation.ViewInject(R.id.freeze_help)
	private LinearLayout freezeHelp;
	/**
	 * Lives in the popup layout rather than view_profit, so initPopup finds it by hand instead of
	 * injecting it; showDesc does nothing while it is null.
	 */
	private TextView descText;
	/** 弹出菜单 */
	private PopupWindow popupWindow;
	/**
	 * Kept so viewOnClick can build and start ProfitListActivity intents.
	 */
	private Context context;
	
	/**
	 * view类型
	 * 0：总积分
	 * 1：当日积分
	 */
	private int viewType;
	
	/**
	 * viewType should be 0 or 1: setData fills nothing for any other value, while viewOnClick
	 * treats every non-zero value as the daily mode.
	 */
	public ProfitView(Context context, int viewType) {  
		  super(context);  
		    
		  this.context = context;
		  this.viewType = viewType;
		  // Inflation must come before inject, because inject resolves the annotated ids among the
		  // views this adds under this layout.
		  LayoutInflater.from(context).inflate(R.layout.view_profit, this);
		  com.lidroid.xutils.ViewUtils.inject(this); 
		  initView(context);
	}  
	
	/**
     * 初始化界面
     */
	private void initView(Context context){
		// The popup is created once here and reused by every help tap.
		initPopup();
	}
	
	/**
	 * Every amount is passed through Double.valueOf and then DateUtils.formatMoney before display.
	 * The available balance uses getNowtotalrmb in both modes, while the other seven amounts
	 * switch between the cumulative getters and the today_ getters. Any viewType other than 0 or 1
	 * leaves all texts as they were.
	 */
	public void setData(UserInfo userInfo){
		if(viewType==0){
			tipText.setText("累计总积分");
		    profitText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalrmb())));
		    availableText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getNowtotalrmb())));
		    regText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalinvitermb())));
		    goodText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalbuyrmb())));
		    redbagText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalredbagrmb())));
		    freezeText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getNowtotalicebuyrmb())));
		    consumeText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalconsrmb())));
		    withdrawalsText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getTotalwithinrmb())));
		}else if(viewType==1){
			tipText.setText("当日总积分");
			profitText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_rmb())));
		    availableText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getNowtotalrmb())));
		    regText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_invitermb())));
		    goodText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_buyrmb())));
		    redbagText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_redbagrmb())));
		    freezeText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_icebuyrmb())));
		    consumeText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_consrmb())));
		    withdrawalsText.setText(DateUtils.formatMoney(Double.valueOf(userInfo.getToday_withinrmb())));
		}
	}
	
    /*********************************************************
     * 触发点击事件
     *******************************************************/
	public boolean viewOnClick(View view){ 
		// Starts true and is cleared only by the default branch, so the result tells the caller
		// whether this view handled the id.
		boolean isClick = true;
		switch(view.getId()) {
            // Help taps pick their wording by mode; available_help and freeze_help show the same
            // text in both modes.
            case R.id.all_help:
            	if(viewType==0){
            		showDesc(allHelp, "从您注册开始到现在的总积分，包含您在客户端购买商品消费的金额，兑换金额，购物补贴，购买商品积分和推广积分！");
            	}else{
            		showDesc(allHelp, "您今天的总积分，包含您今天在客户端购买商品消费的金额，兑换金额，购物补贴，购买商品积分和推广积分！");
            	}
                break;  
            case R.id.available_help:
            	if(viewType==0){
            		showDesc(availableHelp, "截止到目前您账户里面能用来购买商品或者体现的金额，不包含在客户端购买商品消费的金额，购物补贴和兑换金额！");
            	}else{
            		showDesc(availableHelp, "截止到目前您账户里面能用来购买商品或者体现的金额，不包含在客户端购买商品消费的金额，购物补贴和兑换金额！");
            	}
                break;  
            // Each detail row sends the same type code in both modes. In the daily mode the title
            // gets the 当日 prefix and an isday extra set to true is added; the cumulative mode
            // sends no isday extra at all.
            case R.id.rl_reg_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1000");
            		intent.putExtra("title", "邀请注册积分");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1000");
            		intent.putExtra("title", "当日邀请注册积分");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
            	break;
            case R.id.reg_help:
            	if(viewType==0){
            		showDesc(regHelp, "从您注册开始到现在您邀请好友和您的下级三级用户邀请好友 获得的积分！");
            	}else{
            		showDesc(regHelp, "今天您邀请好友和您的下级三级用户邀请好友 获得的积分！");
            	}
                break;
            case R.id.rl_good_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1001");
            		intent.putExtra("title", "商品购买积分");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1001");
            		intent.putExtra("title", "当日商品购买积分");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
                break;  
            case R.id.good_help:
            	if(viewType==0){
            		showDesc(goodHelp, "从您注册开始到现在您购买商品和您的下级三级用户购买商品 获得的积分！");
            	}else{
            		showDesc(goodHelp, "今天您购买商品和您的下级三级用户购买商品 获得的积分！");
            	}
                break; 
            case R.id.rl_redbag_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1002");
            		intent.putExtra("title", "红包积分");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1002");
            		intent.putExtra("title", "当日红包积分");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
            	break;
            case R.id.rl_freeze_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1006");
            		intent.putExtra("title", "购物退款");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1006");
            		intent.putExtra("title", "当日购物退款");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
            	break;
            case R.id.freeze_help:
            	if(viewType==0){
            		showDesc(freezeHelp, "已成功退款的数额！");
            	}else{
            		showDesc(freezeHelp, "已成功退款的数额！");
            	}
                break;   
            case R.id.rl_consume_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1004");
            		intent.putExtra("title", "积分消费");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1004");
            		intent.putExtra("title", "当日积分消费");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
            	break;
            case R.id.rl_withdrawals_profit:
            	if(viewType==0){
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1005");
            		intent.putExtra("title", "积分兑换");
            		context.startActivity(intent);
            	}else{
            		Intent intent = new Intent(context, ProfitListActivity.class);
            		intent.putExtra("type", "1005");
            		intent.putExtra("title", "当日积分兑换");
            		intent.putExtra("isday", true);
            		context.startActivity(intent);
            	}
            	break;
	         // Any id not listed above, including the injected amount texts, returns false so the
	         // caller can handle it elsewhere.
	         default:
	        	 isClick = false;
	        	 break;
		}
		return isClick;
	}

    /**
     * 初始化弹出菜单
     */
    private void initPopup(){
	    LayoutInflater inflater = LayoutInflater.from(getContext());
	    // Inflated with a null parent, so the popup root's own layout params are not applied. The
	    // window size comes from the PopupWindow constructor instead: full width, and as tall as
	    // its content.
	    View popView = inflater.inflate(R.layout.desc_pop, null);
	    popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    // A fully transparent background; on older Android releases a PopupWindow needs a
	    // background drawable for outside touches to dismiss it.
	    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	    popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	    descText = (TextView)popView.findViewById(R.id.desc);
    }
    
    /**
     * 显示弹出层
     */
    public void showDesc(View view, String content){
    	// Null or empty content, or a popup whose text view was not found, shows nothing.
    	if(descText !=null && !TextUtils.isEmpty(content)){
	        descText.setText(content);
	        int[] pos = new int[2];  
	        view.getLocationOnScreen(pos);
            // Anchors the popup just below the tapped help view with no offset. Focusable and
            // outside-touchable are set after showing, and update() applies them to the window
            // already on screen, so a tap outside closes it.
            popupWindow.showAsDropDown(view,0, 0);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            if(popupWindow.isShowing()) {
            }else {
            } 
    	}
    }
}

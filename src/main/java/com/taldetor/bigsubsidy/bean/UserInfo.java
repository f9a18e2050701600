/*
 * Holds one user's profile, income and withdrawal figures, order counts, payout card details,
 * inviter details and share settings, with one getter and one setter per field. Every field except
 * isshopuser is a String, including the money amounts and the counts, so a caller that does
 * arithmetic must parse the value first. The money and count fields start as "0" and the profile
 * fields start as null, so a new object reports zero totals but has no identity. No method reads
 * another field or checks a value, and each setter stores what it is given, null included.
 */
package com.taldetor.bigsubsidy.bean;

public class UserInfo extends BaseBean {
	

	/**
	 * This is the only field held as an int, so it reads 0 rather than null when it was never set,
	 * and it is compared numerically, unlike the String flags such as vip.
	 */
	private int isshopuser;
	private String id;//用户id
	private String username;//用户账号
	private String avatar;//头像路径
	private String mobile;//手机号码
	private String name;//姓名
	/**
	 * This flag is text with no default, so it is null until it is set; compare it with equals,
	 * not with ==.
	 */
	private String vip;//是否vip
	/**
	 * The date is kept as the raw string and is never parsed here, and it is null until it is set.
	 */
	private String vip_date;//Vip到期时间
	private String level;//用户等级
	private String purview;//用户等级权限
	private String pvalue;//升级规则
	private String pabout;//升级规则说明
	
	/**
	 * Amounts stay as decimal strings that default to "0", so new BigDecimal(getToday_rmb()) gives
	 * zero on a new object instead of throwing on null; a setter called with null brings that null
	 * back.
	 */
	private String today_rmb = "0";//今日金额收入总计
	private String today_invitermb = "0";//今日邀请收入
	private String today_buyrmb = "0";//今日推广收入
	private String today_redbagrmb = "0";//今日系统红包收入
	private String today_icebuyrmb = "0";//今日系统冰点推广收入
	private String today_icermb = "0";//今日系统冰点红包收入
	private String today_consrmb = "0";//今日消费金额总计
	private String today_withinrmb = "0";//今日已生效提现申请总计
	
	/**
	 * The running totals follow the same rule. They default to "0" and their setters store them
	 * untouched, so nothing here keeps them consistent with the today_ figures or with each other.
	 */
	private String nowtotalrmb = "0";//当前已获取金额总计 
	private String nowtotalicermb = "0";//当前已获取冰点收入总计 
	private String nowtotalicebuyrmb = "0";//当前推广其它收入总计
	private String totalrmb = "0";//累计消费金额
	private String totalinvitermb = "0";//累计邀请对账金额 
	private String totalbuyrmb = "0";//累计推广享利润
	private String totalredbagrmb = "0";//累计系统红包收入
	private String otherrmb = "0";//累计特殊奖励 
	private String totalconsrmb = "0";//累计消费金额总计
	private String totalwithinrmb = "0";//累计已生效提现申请总计
	
	/**
	 * Headcounts are strings too. Integer.parseInt on the default "0" gives 0, but a setter can
	 * store any text, and parseInt rejects an empty string.
	 */
	private String today_mannum = "0";//今日下单人数总计
	private String today_normalmannum = "0";//今日下单正常人数
	private String today_icemannum = "0";//今日下单冰点人数
	private String total_mannum = "0";//累计下单人数总计    
	private String now_normalmannum = "0";//累计下单正常人数
	private String now_icemannum = "0";//累计下单冰点人数
	
	/**
	 * nowscore defaults to "0", while score further down has no default and is null until set, so
	 * the two differ on a new object.
	 */
	private String nowscore = "0";//当前积分
	private String ordernum = "0";//订单消息数量
	private String matternum = "0";//平台被回复问题数量
	private String redbagnum = "0";//抢到的总金额数量
	private String ordernoaddress = "0";//订单未提交地址数量
	
	/**
	 * From here on, the fields have no default value and stay null until they are set.
	 */
	private String level_note;//用户等级说明
	private String score;//用户积分
	private String qrcodeurl;//二维码图片地址
	
	/**
	 * The type codes are Strings ("0", "1", "2"), not ints, so compare them with equals, not ==.
	 */
	private String cardtype;//0银行卡，1支付宝卡号，2微信号
	/**
	 * None of the four card fields has a default, so all of them are null for a user whose card
	 * was never set.
	 */
	private String cardno;//银行卡号，支付宝号，微信号码
	private String cardname;//持卡人名称，可以为空
	private String cardbank;//银行名称，其它卡为空
	
	/**
	 * The registration time is a plain string that is never parsed, and it is null until set.
	 */
	private String creationDate;//用户注册时间
	private String invitename;//邀请人名称
	private String inviteuserid;//邀请人ID
	
	/**
	 * The accessors below are plain pass-throughs with no validation, so any getter returns
	 * exactly what its setter last stored, including null or non-numeric text.
	 */
	public int getIsshopuser() {
		return isshopuser;
	}
	public void setIsshopuser(int isshopuser) {
		this.isshopuser = isshopuser;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getVip_date() {
		return vip_date;
	}
	public void setVip_date(String vip_date) {
		this.vip_date = vip_date;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getPurview() {
		return purview;
	}
	public void setPurview(String purview) {
		this.purview = purview;
	}
	public String getPvalue() {
		return pvalue;
	}
	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}
	public String getPabout() {
		return pabout;
	}
	public void setPabout(String pabout) {
		this.pabout = pabout;
	}
	public String getToday_rmb() {
		return today_rmb;
	}
	public void setToday_rmb(String today_rmb) {
		this.today_rmb = today_rmb;
	}
	public String getToday_invitermb() {
		return today_invitermb;
	}
	public void setToday_invitermb(String today_invitermb) {
		this.today_invitermb = today_invitermb;
	}
	public String getToday_buyrmb() {
		return today_buyrmb;
	}
	public void setToday_buyrmb(String today_buyrmb) {
		this.today_buyrmb = today_buyrmb;
	}
	public String getToday_redbagrmb() {
		return today_redbagrmb;
	}
	public void setToday_redbagrmb(String today_redbagrmb) {
		this.today_redbagrmb = today_redbagrmb;
	}
	public String getToday_icermb() {
		return today_icermb;
	}
	public void setToday_icermb(String today_icermb) {
		this.today_icermb = today_icermb;
	}
	public String getToday_consrmb() {
		return today_consrmb;
	}
	public void setToday_consrmb(String today_consrmb) {
		this.today_consrmb = today_consrmb;
	}
	public String getToday_withinrmb() {
		return today_withinrmb;
	}
	public void setToday_withinrmb(String today_withinrmb) {
		this.today_withinrmb = today_withinrmb;
	}
	public String getNowtotalrmb() {
		return nowtotalrmb;
	}
	public void setNowtotalrmb(String nowtotalrmb) {
		this.nowtotalrmb = nowtotalrmb;
	}
	public String getNowtotalicermb() {
		return nowtotalicermb;
	}
	public void setNowtotalicermb(String nowtotalicermb) {
		this.nowtotalicermb = nowtotalicermb;
	}
	public String getTotalrmb() {
		return totalrmb;
	}
	public void setTotalrmb(String totalrmb) {
		this.totalrmb = totalrmb;
	}
	public String getTotalinvitermb() {
		return totalinvitermb;
	}
	public void setTotalinvitermb(String totalinvitermb) {
		this.totalinvitermb = totalinvitermb;
	}
	public String getTotalbuyrmb() {
		return totalbuyrmb;
	}
	public void setTotalbuyrmb(String totalbuyrmb) {
		this.totalbuyrmb = totalbuyrmb;
	}
	public String getTotalredbagrmb() {
		return totalredbagrmb;
	}
	public void setTotalredbagrmb(String totalredbagrmb) {
		this.totalredbagrmb = totalredbagrmb;
	}
	public String getOtherrmb() {
		return otherrmb;
	}
	public void setOtherrmb(String otherrmb) {
		this.otherrmb = otherrmb;
	}
	public String getTotalconsrmb() {
		return totalconsrmb;
	}
	public void setTotalconsrmb(String totalconsrmb) {
		this.totalconsrmb = totalconsrmb;
	}
	public String getTotalwithinrmb() {
		return totalwithinrmb;
	}
	public void setTotalwithinrmb(String totalwithinrmb) {
		this.totalwithinrmb = totalwithinrmb;
	}
	public String getToday_mannum() {
		return today_mannum;
	}
	public void setToday_mannum(String today_mannum) {
		this.today_mannum = today_mannum;
	}
	public String getToday_normalmannum() {
		return today_normalmannum;
	}
	public void setToday_normalmannum(String today_normalmannum) {
		this.today_normalmannum = today_normalmannum;
	}
	public String getToday_icemannum() {
		return today_icemannum;
	}
	public void setToday_icemannum(String today_icemannum) {
		this.today_icemannum = today_icemannum;
	}
	public String getTotal_mannum() {
		return total_mannum;
	}
	public void setTotal_mannum(String total_mannum) {
		this.total_mannum = total_mannum;
	}
	public String getNow_normalmannum() {
		return now_normalmannum;
	}
	public void setNow_normalmannum(String now_normalmannum) {
		this.now_normalmannum = now_normalmannum;
	}
	public String getNow_icemannum() {
		return now_icemannum;
	}
	public void setNow_icemannum(String now_icemannum) {
		this.now_icemannum = now_icemannum;
	}
	public String getNowscore() {
		return nowscore;
	}
	public void setNowscore(String nowscore) {
		this.nowscore = nowscore;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getMatternum() {
		return matternum;
	}
	public void setMatternum(String matternum) {
		this.matternum = matternum;
	}
	public String getRedbagnum() {
		return redbagnum;
	}
	public void setRedbagnum(String redbagnum) {
		this.redbagnum = redbagnum;
	}
	public String getLevel_note() {
		return level_note;
	}
	public void setLevel_note(String level_note) {
		this.level_note = level_note;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getQrcodeurl() {
		return qrcodeurl;
	}
	public void setQrcodeurl(String qrcodeurl) {
		this.qrcodeurl = qrcodeurl;
	}
	public String getCardtype() {
		return cardtype;
	}
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getCardbank() {
		return cardbank;
	}
	public void setCardbank(String cardbank) {
		this.cardbank = cardbank;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getInvitename() {
		return invitename;
	}
	public void setInvitename(String invitename) {
		this.invitename = invitename;
	}
	public String getInviteuserid() {
		return inviteuserid;
	}
	public void setInviteuserid(String inviteuserid) {
		this.inviteuserid = inviteuserid;
	}
	/**
	 * The accessors for today_icebuyrmb and nowtotalicebuyrmb sit here, apart from the other
	 * income accessors, and both fields default to "0".
	 */
	public String getToday_icebuyrmb() {
		return today_icebuyrmb;
	}
	public void setToday_icebuyrmb(String today_icebuyrmb) {
		this.today_icebuyrmb = today_icebuyrmb;
	}
	public String getNowtotalicebuyrmb() {
		return nowtotalicebuyrmb;
	}
	public void setNowtotalicebuyrmb(String nowtotalicebuyrmb) {
		this.nowtotalicebuyrmb = nowtotalicebuyrmb;
	}

	/**
	 * ordernoaddress defaults to "0", like the other counts.
	 */
	public String getOrdernoaddress() {
		return ordernoaddress;
	}
	public void setOrdernoaddress(String ordernoaddress) {
		this.ordernoaddress = ordernoaddress;
	}

	/**
	 * 微信分享参数
	 */
	private String wxappid;//微信即时通讯APP ID
	private String wxsharetitel;//微信即时通讯分享标题
	private String wxsharecontent;//微信即时通讯分享内容
	
	/**
	 * wxappsecret and the two wxshare fields follow the same pattern: they are nullable strings
	 * that are set and read with no checks.
	 */
	private String wxappsecret;//微信即时通讯APP SECRET
	private String wxshareappid;//微信朋友圈APP ID
	private String wxshareappsecret;//微信朋友圈APP SECRET


	/**
	 * The share settings have no defaults, so each of these getters returns null until its setter
	 * runs.
	 */
	public String getWxappid() {
		return wxappid;
	}
	public void setWxappid(String wxappid) {
		this.wxappid = wxappid;
	}
	public String getWxsharetitel() {
		return wxsharetitel;
	}
	public void setWxsharetitel(String wxsharetitel) {
		this.wxsharetitel = wxsharetitel;
	}
	public String getWxsharecontent() {
		return wxsharecontent;
	}
	public void setWxsharecontent(String wxsharecontent) {
		this.wxsharecontent = wxsharecontent;
	}
	public String getWxappsecret() {
		return wxappsecret;
	}
	public void setWxappsecret(String wxappsecret) {
		this.wxappsecret = wxappsecret;
	}
	public String getWxshareappid() {
		return wxshareappid;
	}
	public void setWxshareappid(String wxshareappid) {
		this.wxshareappid = wxshareappid;
	}
	public String getWxshareappsecret() {
		return wxshareappsecret;
	}
	public void setWxshareappsecret(String wxshareappsecret) {
		this.wxshareappsecret = wxshareappsecret;
	}
	
}

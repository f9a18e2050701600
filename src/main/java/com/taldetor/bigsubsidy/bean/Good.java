/*
 * Serializable product record whose fields are all strings except three int flags, filled from
 * parsed data or through the setters. Prices, sales and stock counts stay as text, so callers must
 * parse them before doing any arithmetic.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 商品
 */
public class Good extends BaseBean {

	private String id;//商品ID
	private String type;  //商品类型
	private String name; //商品名称
	private String image;//商品图片
	private String intro;//简介
	/**
	 * Prices are strings, and an absent price stays null, unlike the fields below that default to
	 * "0".
	 */
	private String nowprice;//现在价格
	private String oldprice;//原价
	private String sellnum;//销售量
	/**
	 * These four string fields start as "0" instead of null, so a value absent from the source
	 * data still reads as "0".
	 */
	private String ice_rmbTo0 = "0";
	private String level = "0";
	private String unice_rmbToByauto = "0";
	private String day = "0";
	/**
	 * Unlike the fields just above, these stay null when no value is set.
	 */
	private String nownum;
	private String fresh;
	private String extra;
	private String introimage;
	/**
	 * The int fields default to 0 when the source data leaves them out.
	 */
	private int goodsselftake = 0;
	private int ispromise = 0;
	private int expireday = 0;

	public int getIspromise() {
		return ispromise;
	}

	public void setIspromise(int ispromise) {
		this.ispromise = ispromise;
	}

	public int getExpireday() {
		return expireday;
	}

	public void setExpireday(int expireday) {
		this.expireday = expireday;
	}

	public int getGoodsselftake() {
		return goodsselftake;
	}

	public void setGoodsselftake(int goodsselftake) {
		this.goodsselftake = goodsselftake;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getNowprice() {
		return nowprice;
	}

	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getSellnum() {
		return sellnum;
	}

	public void setSellnum(String sellnum) {
		this.sellnum = sellnum;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getNownum() {
		return nownum;
	}

	public void setNownum(String nownum) {
		this.nownum = nownum;
	}

	public String getFresh() {
		return fresh;
	}

	public void setFresh(String fresh) {
		this.fresh = fresh;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getIntroimage() {
		return introimage;
	}

	public void setIntroimage(String introimage) {
		this.introimage = introimage;
	}

	public String getIce_rmbTo0() {
		return ice_rmbTo0;
	}

	public void setIce_rmbTo0(String ice_rmbTo0) {
		this.ice_rmbTo0 = ice_rmbTo0;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUnice_rmbToByauto() {
		return unice_rmbToByauto;
	}

	public void setUnice_rmbToByauto(String unice_rmbToByauto) {
		this.unice_rmbToByauto = unice_rmbToByauto;
	}
}

/*
 * Holds one order: goods, pricing, state, address, supplier, courier and timing fields as Strings,
 * plus four int flags. Several Strings pack more than one value: images are split by ";", and the
 * address and courier info are split by "_". A reader must split them before use. Times are epoch
 * milliseconds in text form. Nothing here checks state changes or that the total matches price
 * times quantity.
 */
package com.taldetor.bigsubsidy.bean;

/**
 * 订单
 */
public class Order extends BaseBean {

	private String id;
	/**
	 * Split on ";" to get each image URL; a single image has no separator, so splitting still
	 * yields one element, while "a.jpg;b.jpg" gives two.
	 */
	private String goods_image;//商品图片，";"分隔
	private String goods_name;
	private String order_sn;//订单号
	private String selectextra;//所选规格
	private String price;//单价
	private String num;//数量
	/**
	 * Epoch milliseconds as text; parse with Long, since millisecond timestamps exceed the int
	 * range.
	 */
	private String createtime;//下单时间（毫秒）
	private String total;//总价
	/**
	 * A digit code from "0" to "4", compared as text rather than parsed.
	 */
	private String state;//"0".."4"
	/**
	 * Split on "_" into exactly three parts: address, name and phone in that order. None of the
	 * parts may itself contain "_".
	 */
	private String address;//"详细地址_姓名_电话"
	private String suppliercompany;
	private String suppliertel;
	private String paytype;//支付方式
	private String starttime;//付款时间（毫秒）
	private String couriertime;//发货时间（毫秒）
	private String arrivetime;//收货时间（毫秒）
	private String refundstime;//退款时间（毫秒）
	/**
	 * Amount as text; parse to a decimal before arithmetic.
	 */
	private String refundsrmb;//退款金额
	private String goods_day;
	private String expireday;
	/**
	 * Company and tracking number joined by "_"; for example "ABC_123" splits into company "ABC"
	 * and number "123".
	 */
	private String courier_sn;//"快递公司_单号"
	private String courier_url;
	/**
	 * An int whose Java default is 0, so a flag never set reads as not self-pickup.
	 */
	private int orderselftake;//1自取
	private int ispromise;//1有购买承诺
	/**
	 * Codes: 1 refund allowed, 3 refunded; the default 0 is neither.
	 */
	private int canrefunds;//1可退款 3已退款
	private int goodsselftake;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getSelectextra() {
		return selectextra;
	}

	public void setSelectextra(String selectextra) {
		this.selectextra = selectextra;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSuppliercompany() {
		return suppliercompany;
	}

	public void setSuppliercompany(String suppliercompany) {
		this.suppliercompany = suppliercompany;
	}

	public String getSuppliertel() {
		return suppliertel;
	}

	public void setSuppliertel(String suppliertel) {
		this.suppliertel = suppliertel;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getCouriertime() {
		return couriertime;
	}

	public void setCouriertime(String couriertime) {
		this.couriertime = couriertime;
	}

	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public String getRefundstime() {
		return refundstime;
	}

	public void setRefundstime(String refundstime) {
		this.refundstime = refundstime;
	}

	public String getRefundsrmb() {
		return refundsrmb;
	}

	public void setRefundsrmb(String refundsrmb) {
		this.refundsrmb = refundsrmb;
	}

	public String getGoods_day() {
		return goods_day;
	}

	public void setGoods_day(String goods_day) {
		this.goods_day = goods_day;
	}

	public String getExpireday() {
		return expireday;
	}

	public void setExpireday(String expireday) {
		this.expireday = expireday;
	}

	public String getCourier_sn() {
		return courier_sn;
	}

	public void setCourier_sn(String courier_sn) {
		this.courier_sn = courier_sn;
	}

	public String getCourier_url() {
		return courier_url;
	}

	public void setCourier_url(String courier_url) {
		this.courier_url = courier_url;
	}

	public int getOrderselftake() {
		return orderselftake;
	}

	public void setOrderselftake(int orderselftake) {
		this.orderselftake = orderselftake;
	}

	public int getIspromise() {
		return ispromise;
	}

	public void setIspromise(int ispromise) {
		this.ispromise = ispromise;
	}

	public int getCanrefunds() {
		return canrefunds;
	}

	public void setCanrefunds(int canrefunds) {
		this.canrefunds = canrefunds;
	}

	public int getGoodsselftake() {
		return goodsselftake;
	}

	public void setGoodsselftake(int goodsselftake) {
		this.goodsselftake = goodsselftake;
	}
}

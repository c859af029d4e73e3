/*
 * Holds one shop's details and settings in private fields, each with a getter and a setter that
 * store and return the value unchanged with no checks. Most flags are ints, so a new bean reads 0
 * for each of them, the default that the is_send_shop comment names. lat, lng and limitMoney are
 * boxed Doubles that read null until set. Opening hours are three start/end pairs held as Strings,
 * and start_price is text, so any parsing, comparison or ordering is left to callers.
 */
package com.ixreno.beans;

import java.util.Date;

public class ShopBean extends _BeanBase {

	private int entId;

	private String shopcode;

	private String shopname;

	private String address;

	private String description;

	private String mapUrl;

	private String webUrl;

	private String phone;

	private String manager;

	private String email;

	/**
	 * 是否配送当前店铺，0:不配送
	 * 1:配送
	 * 默认是不配送的 0
	 */
	private int is_send_shop;

	/**
	 * Int flag that reads 0 on a new bean; any int can be stored.
	 */
	private int is_act;

	/**
	 * Text kept beside the cuxiao_start_time and cuxiao_end_time dates; each setter updates only
	 * its own field, so the text and dates are not tied together.
	 */
	private String cuxiao_info;

	/**
	 * 网站是否关闭
	 * 0启用
	 * 1关闭
	 */
	private int is_web_off;

	/**
	 * 展示首页的类型，1.是黑白级的首页，隐藏积分等。
	 * 0.是互惠生活的首页，不隐藏
	 */
	private int show_index_type;

	/**
	 * 是否电话下单
	 */
	private int is_tel_order;

	/**
	 * 用和web端一样的字段xxx:xxx 格式
	 */
	private String TCNote;

	/**
	 * 是否限时配送
	 */
	private int is_limit_time;

	/**
	 * 是否新增
	 */
	private int new_join;

	private String logo;

	private String taste;

	private String sms_phone;

	/**
	 * Free text stored apart from the three time pairs below; setting one never changes the
	 * others.
	 */
	private String workTimeRound;

	private int state;

	/**
	 * Separate from recommendNum below; the class keeps no link between the two counts, so they
	 * can differ.
	 */
	private int recommendCnt;

	/**
	 * 该店铺的推荐数目
	 */
	private int recommendNum;

	private int unrecommendCnt;

	private int delflag;

	private String createdby;

	/**
	 * The setter keeps the caller's Date object itself, not a copy.
	 */
	private Date createdDate;

	/**
	 * First of three start/end windows, all Strings; nothing here checks their format, that start
	 * comes before end, or that the windows don't overlap.
	 */
	private String time1_start;

	private String time1_end;

	private String time2_start;

	private String time2_end;

	private String time3_start;

	private String time3_end;

	private String shopImage;

	/**
	 * Stored as a String with no parsing here; its format is whatever the code filling the bean
	 * writes.
	 */
	private String polygon;

	/**
	 * Boxed Double, so it is null until set, unlike the int fields that start at 0.
	 */
	private Double lat;

	private Double lng;

	/**
	 * 配送模式(0：预定;1:及时)
	 */
	private int sendMode;

	/**
	 * 起送价格
	 */
	private String start_price;

	/**
	 * Int flag stored apart from is_limit_time; the two setters never change each other's field.
	 */
	private int istimelimited;

	/**
	 * 自提商品金额限制
	 */
	private Double limitMoney;

	/**
	 * 是否可以支付
	 */
	private int isAllowPay;

	/**
	 * 是否可以提交预定订单
	 */
	private int isAllowBook;

	/**
	 * 当天销量设置
	 */
	private int isSales;

	/**
	 * 预定订单当天是否可以配送
	 */
	private int isBookSendNow;

	/**
	 * 促销开始时间
	 */
	private Date cuxiao_start_time;

	/**
	 * 促销结束时间
	 */
	private Date cuxiao_end_time;

	/**
	 * 是否自营
	 */
	private int isRunSelf;

	/**
	 * 是否需要对账
	 */
	private int isCheckpay;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public String getStart_price() {
		// Returns the price as text, or null if never set; callers must parse it before comparing
		// it with an amount.
		return start_price;
	}

	public void setStart_price(String start_price) {
		this.start_price = start_price;
	}

	public int getEntId() {
		return entId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public String getShopcode() {
		return shopcode;
	}

	public void setShopcode(String shopcode) {
		this.shopcode = shopcode;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getWorkTimeRound() {
		return workTimeRound;
	}

	public void setWorkTimeRound(String workTimeRound) {
		this.workTimeRound = workTimeRound;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIstimelimited() {
		return istimelimited;
	}

	public void setIstimelimited(int istimelimited) {
		this.istimelimited = istimelimited;
	}

	public String getTime1_start() {
		return time1_start;
	}

	public void setTime1_start(String time1_start) {
		this.time1_start = time1_start;
	}

	public String getTime1_end() {
		return time1_end;
	}

	public void setTime1_end(String time1_end) {
		this.time1_end = time1_end;
	}

	public String getTime2_start() {
		return time2_start;
	}

	public void setTime2_start(String time2_start) {
		this.time2_start = time2_start;
	}

	public String getTime2_end() {
		return time2_end;
	}

	public void setTime2_end(String time2_end) {
		this.time2_end = time2_end;
	}

	public String getTime3_start() {
		return time3_start;
	}

	public void setTime3_start(String time3_start) {
		this.time3_start = time3_start;
	}

	public String getTime3_end() {
		return time3_end;
	}

	public void setTime3_end(String time3_end) {
		this.time3_end = time3_end;
	}

	public int getRecommendCnt() {
		return recommendCnt;
	}

	public void setRecommendCnt(int recommendCnt) {
		this.recommendCnt = recommendCnt;
	}

	public int getUnrecommendCnt() {
		return unrecommendCnt;
	}

	public void setUnrecommendCnt(int unrecommendCnt) {
		this.unrecommendCnt = unrecommendCnt;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedby() {
		return createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getSms_phone() {
		return sms_phone;
	}

	public void setSms_phone(String sms_phone) {
		this.sms_phone = sms_phone;
	}

	/**
	 * A new bean returns 0 here, the default the field comment names, because Java starts int
	 * fields at 0.
	 */
	public int getIs_send_shop() {
		return is_send_shop;
	}

	public void setIs_send_shop(int is_send_shop) {
		this.is_send_shop = is_send_shop;
	}

	public int getIs_act() {
		return is_act;
	}

	public void setIs_act(int is_act) {
		this.is_act = is_act;
	}

	public String getCuxiao_info() {
		return cuxiao_info;
	}

	public void setCuxiao_info(String cuxiao_info) {
		this.cuxiao_info = cuxiao_info;
	}

	public int getIs_web_off() {
		return is_web_off;
	}

	public void setIs_web_off(int is_web_off) {
		this.is_web_off = is_web_off;
	}

	public int getShow_index_type() {
		return show_index_type;
	}

	public void setShow_index_type(int show_index_type) {
		this.show_index_type = show_index_type;
	}

	public int getIs_tel_order() {
		return is_tel_order;
	}

	public void setIs_tel_order(int is_tel_order) {
		this.is_tel_order = is_tel_order;
	}

	/**
	 * With two leading capitals, JavaBeans naming keeps the property name as TCNote instead of
	 * lowercasing the first letter.
	 */
	public String getTCNote() {
		return TCNote;
	}

	public void setTCNote(String TCNote) {
		this.TCNote = TCNote;
	}

	public int getIs_limit_time() {
		return is_limit_time;
	}

	public void setIs_limit_time(int is_limit_time) {
		this.is_limit_time = is_limit_time;
	}

	public int getNew_join() {
		return new_join;
	}

	public void setNew_join(int new_join) {
		this.new_join = new_join;
	}

	public int getRecommendNum() {
		return recommendNum;
	}

	public void setRecommendNum(int recommendNum) {
		this.recommendNum = recommendNum;
	}

	public String getShopImage() {
		return shopImage;
	}

	public void setShopImage(String shopImage) {
		this.shopImage = shopImage;
	}

	public String getPolygon() {
		return polygon;
	}

	public void setPolygon(String polygon) {
		this.polygon = polygon;
	}

	/**
	 * Returns null on a fresh bean; assigning that to a double unboxes it and throws
	 * NullPointerException.
	 */
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public int getSendMode() {
		return sendMode;
	}

	public void setSendMode(int sendMode) {
		this.sendMode = sendMode;
	}

	/**
	 * Null until set, like lat and lng, so unboxing an unset value throws NullPointerException.
	 */
	public Double getLimitMoney() {
		return limitMoney;
	}

	public void setLimitMoney(Double limitMoney) {
		this.limitMoney = limitMoney;
	}

	public int getIsAllowPay() {
		return isAllowPay;
	}

	public void setIsAllowPay(int isAllowPay) {
		this.isAllowPay = isAllowPay;
	}

	public int getIsAllowBook() {
		return isAllowBook;
	}

	public void setIsAllowBook(int isAllowBook) {
		this.isAllowBook = isAllowBook;
	}

	public int getIsSales() {
		return isSales;
	}

	public void setIsSales(int isSales) {
		this.isSales = isSales;
	}

	public int getIsBookSendNow() {
		return isBookSendNow;
	}

	public void setIsBookSendNow(int isBookSendNow) {
		this.isBookSendNow = isBookSendNow;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it changes this bean's value
	 * too.
	 */
	public Date getCuxiao_start_time() {
		return cuxiao_start_time;
	}

	public void setCuxiao_start_time(Date cuxiao_start_time) {
		this.cuxiao_start_time = cuxiao_start_time;
	}

	public Date getCuxiao_end_time() {
		return cuxiao_end_time;
	}

	public void setCuxiao_end_time(Date cuxiao_end_time) {
		this.cuxiao_end_time = cuxiao_end_time;
	}

	public int getIsRunSelf() {
		return isRunSelf;
	}

	public void setIsRunSelf(int isRunSelf) {
		this.isRunSelf = isRunSelf;
	}

	public int getIsCheckpay() {
		return isCheckpay;
	}

	/**
	 * Stores any int as given; nothing limits it to a yes or no code.
	 */
	public void setIsCheckpay(int isCheckpay) {
		this.isCheckpay = isCheckpay;
	}
}

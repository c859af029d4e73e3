/*
 * Holds one product's data in private fields, each with a getter and a setter, plus four int
 * constants for the staple, recommended, public and private codes. Every setter stores its
 * argument as given with no check. Every getter returns the stored value unchanged, so any value
 * range named in a field comment holds only if whoever fills the bean keeps it. On a fresh bean,
 * int and double fields read 0, the two booleans read false, and String, Date and ProductBean
 * fields read null.
 */
package com.ixreno.beans;

import java.util.Date;

public class ProductBean extends _BeanBase {

	private int entId;

	private int catalogId;

	private int shopID;

	private String productCode;

	private String productName;

	private String productSpec;

	private String productDesc;

	private String productUnit;

	private int productAgio;

	private double productPrice;

	private String productUrl;

	/**
	 * Stored apart from unrecommendCnt, recommendFlag and isRecommend; setting any one of them
	 * never updates the others.
	 */
	private int recommendCnt;

	private int unrecommendCnt;

	private String keyName;

	/**
	 * 0:未审核
	 * 1:通过
	 * 2.未通过
	 */
	private int state;

	/**
	 * The setter keeps the caller's Date object itself, so later changes to that object show
	 * through getCreatedDate.
	 */
	private Date createdDate;

	/**
	 * 0:未挂单
	 * 1:挂单
	 */
	private int issend;

	private String createdby;

	private String remark;

	/**
	 * 1.推荐
	 * 0.否
	 */
	private int isRecommend;

	/**
	 * 1.公共
	 * 0.私有
	 */
	private int isPublic;

	private int delflag;

	/**
	 * 最低订货量
	 */
	private int lowest;

	/**
	 * Boolean flags get accessors isIs_overdue and setIs_overdue, which JavaBeans naming reads as
	 * a property called is_overdue.
	 */
	private boolean is_overdue;

	private boolean is_zero;

	/**
	 * Price held as text, beside the numeric productPrice and discountPrice; nothing in this class
	 * derives one from another.
	 */
	private String view_price;

	/**
	 * 品尝商品，0代表不是品尝商品
	 */
	private int taste;

	/**
	 * 计价方式0-件1-公斤
	 */
	private double product_clearing_type;

	/**
	 * 是否需要验证码才能使用
	 */
	private int need_premise;

	/**
	 * 父商品的id
	 */
	private int parentId;

	/**
	 * 父商品的实体类
	 */
	private ProductBean parent_product;

	/**
	 * 1代表已经推荐过了
	 */
	private int recommendFlag;

	/**
	 * 当前用户积累的积分
	 */
	private int amassScore;

	/**
	 * 0代表不是点赞的专用商品，1代表点赞的专用商品
	 */
	private int is_pref;

	/**
	 * Kept apart from taste; each setter writes only its own field, so the two can disagree.
	 */
	private int tasteStatus;

	/**
	 *    条形码商品属性：开始时间
	 */
	private String start_time;

	/**
	 *    条形码商品属性：结束时间
	 */
	private String end_time;

	/**
	 *    主食状态，见 STATE_STAPLE
	 */
	private int staple_state;

	/**
	 * 商品促销价格
	 */
	private double discountPrice;

	/**
	 * Plain int flags that read 0 until set, with no check on the values stored.
	 */
	private int is_direct_use;

	private int is_hidden;

	private String priceArea;

	///////////////////////////////////////////////////////////////////////////
	// 以下是APP的端的评论列表中用到的商品属性
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 评论内容
	 */
	private String content;

	private int count;

	/**
	 * 该商品的积分
	 */
	private int little_love;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public String getView_price() {
		// Returns null until setView_price has been called.
		return view_price;
	}

	public void setView_price(String view_price) {
		this.view_price = view_price;
	}

	public int getTaste() {
		return taste;
	}

	public void setTaste(int taste) {
		this.taste = taste;
	}

	/**
	 * Reads false on a new bean, the Java default for a boolean field.
	 */
	public boolean isIs_zero() {
		return is_zero;
	}

	public void setIs_zero(boolean is_zero) {
		this.is_zero = is_zero;
	}

	public boolean isIs_overdue() {
		return is_overdue;
	}

	public void setIs_overdue(boolean is_overdue) {
		this.is_overdue = is_overdue;
	}

	public int getEntId() {
		return entId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public int getShopID() {
		return shopID;
	}

	public void setShopID(int shopID) {
		this.shopID = shopID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public void setProductSpec(String productSpec) {
		this.productSpec = productSpec;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public int getProductAgio() {
		return productAgio;
	}

	public void setProductAgio(int productAgio) {
		this.productAgio = productAgio;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns 0 on a fresh bean, since nothing here gives the field a starting value.
	 */
	public int getLowest() {
		return lowest;
	}

	public void setLowest(int lowest) {
		this.lowest = lowest;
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

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	/**
	 * The field comment lists whole codes 0 and 1, but the value is a double, so checks against
	 * those codes compare a double with an int.
	 */
	public double getProduct_clearing_type() {
		return product_clearing_type;
	}

	public void setProduct_clearing_type(double product_clearing_type) {
		this.product_clearing_type = product_clearing_type;
	}

	public int getNeed_premise() {
		return need_premise;
	}

	public void setNeed_premise(int need_premise) {
		this.need_premise = need_premise;
	}

	public int getRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(int recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	public int getAmassScore() {
		return amassScore;
	}

	public void setAmassScore(int amassScore) {
		this.amassScore = amassScore;
	}

	public int getIs_pref() {
		return is_pref;
	}

	public void setIs_pref(int is_pref) {
		this.is_pref = is_pref;
	}

	public int getTasteStatus() {
		return tasteStatus;
	}

	public void setTasteStatus(int tasteStatus) {
		this.tasteStatus = tasteStatus;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Returns 0 on a new bean, which differs from STATE_STAPLE below.
	 */
	public int getStaple_state() {
		return staple_state;
	}

	public void setStaple_state(int staple_state) {
		this.staple_state = staple_state;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getIs_direct_use() {
		return is_direct_use;
	}

	public void setIs_direct_use(int is_direct_use) {
		this.is_direct_use = is_direct_use;
	}

	/**
	 * Meant to be compared with getStaple_state(); no method in this class makes that comparison
	 * itself.
	 */
	public static final int STATE_STAPLE = 1;//表示商品是主食

	/**
	 * Equals the value the isRecommend field comment gives for a recommended product; the class
	 * never reads this constant.
	 */
	public static final int RECOMMEND = 1;

	/**
	 * To be checked against getIsPublic(); any other stored int matches neither PUBLIC nor
	 * PRIVATE.
	 */
	public static final int PUBLIC = 1;//1代表满赠商品为公共商品

	public static final int PRIVATE = 0;//0代表满赠商品为私有商品

	public int getIs_hidden() {
		return is_hidden;
	}

	public void setIs_hidden(int is_hidden) {
		this.is_hidden = is_hidden;
	}

	/**
	 * parentId and parent_product are set separately, and nothing here keeps the id in step with
	 * the parent bean.
	 */
	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getPriceArea() {
		return priceArea;
	}

	public void setPriceArea(String priceArea) {
		this.priceArea = priceArea;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLittle_love() {
		return little_love;
	}

	public void setLittle_love(int little_love) {
		this.little_love = little_love;
	}

	/**
	 * Returns null until setParent_product runs, so code walking up from a child must stop on
	 * null.
	 */
	public ProductBean getParent_product() {
		return parent_product;
	}

	/**
	 * Stores the reference, not a copy, so edits to the parent bean show through every child that
	 * holds it.
	 */
	public void setParent_product(ProductBean parent_product) {
		this.parent_product = parent_product;
	}
}

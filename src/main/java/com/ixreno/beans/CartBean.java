package com.ixreno.beans;

/**
 * 购物车中的一行商品
 */
public class CartBean {

	private int pid;

	private String pname;

	private String note;

	private int amount;

	private double price;

	private String yh_name;

	private int pyid;

	/** 该商品在购物车数组中的下标 */
	private int index;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setYh_name(String yh_name) {
		this.yh_name = yh_name;
	}

	public void setPyid(int pyid) {
		this.pyid = pyid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}

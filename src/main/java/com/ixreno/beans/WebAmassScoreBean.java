package com.ixreno.beans;

/**
 * 积分记录
 */
public class WebAmassScoreBean extends _BeanBase {

	private double score;

	private int type;

	private String type_info;

	private String write_time;

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_info() {
		return type_info;
	}

	public void setType_info(String type_info) {
		this.type_info = type_info;
	}

	public String getWrite_time() {
		return write_time;
	}

	public void setWrite_time(String write_time) {
		this.write_time = write_time;
	}
}

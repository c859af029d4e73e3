package com.ixreno.beans;

import java.io.Serializable;

/**
 * 所有实体的基类,保存主键id
 */
public class _BeanBase implements Serializable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

/* Stand-in for the Tencent open API's user info answer. */
package com.tencent.tauth.bean;

public class UserInfo {
	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	@Override
	public String toString() {
		return "nickname: " + nickName;
	}
}

/*
 * Stand-in for the Tencent open API client (the real service can't be had here). It answers for
 * tokens issued by the TAuthView stand-in: the open id is derived from the token's account, and
 * the user info gives that account as the nick name. Unknown tokens and empty open ids are refused.
 */
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	static final String TOKEN_PREFIX = "qqtoken-";
	static final String OPENID_PREFIX = "qqopenid-";

	public static void openid(String accessToken, Callback callback) {
		if (accessToken == null || !accessToken.startsWith(TOKEN_PREFIX)) {
			callback.onFail(100014, "access token is invalid");
			return;
		}
		callback.onSuccess(new OpenId(OPENID_PREFIX + accessToken.substring(TOKEN_PREFIX.length())));
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		if (accessToken == null || !accessToken.startsWith(TOKEN_PREFIX)) {
			callback.onFail(100014, "access token is invalid");
		} else if (openId == null || !openId.startsWith(OPENID_PREFIX)) {
			callback.onFail(100016, "openid is invalid");
		} else {
			callback.onSuccess(new UserInfo(openId.substring(OPENID_PREFIX.length())));
		}
	}
}

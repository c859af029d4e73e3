/* Stand-in for the Tencent open API's answer callback. */
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}

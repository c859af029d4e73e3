/*
 * Stand-in for the QQ sign-in page of the Tencent open API (the real service can't be had here).
 * It signs in the QQ account named by `account` at once and hands the app a token straight back
 * through the callback URI, in the URI fragment, as the real page does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TAuthView extends Activity {

	/** The QQ account that signs in on this stand-in page. */
	public static String account = "qqbound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String callback = getIntent().getStringExtra("callback");
		String token = TencentOpenAPI.TOKEN_PREFIX + account;
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(callback + "#access_token=" + token + "&expires_in=7776000")));
		finish();
	}
}

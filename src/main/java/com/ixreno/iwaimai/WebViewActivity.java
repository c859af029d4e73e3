/*
 * Shows a single web page in a WebView, taken from the intent's "url" extra or the built-in
 * default. A text control opens LoginActivity and closes this screen.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class WebViewActivity extends Activity{
	
	private TextView web_go_back_home;
	private WebView mWebView;
	/**
	 * Used only when the launching intent has no extras. Any extras replace it with their "url"
	 * string.
	 */
	private String url="http://www.takeout.example";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        
        web_go_back_home=(TextView)this.findViewById(R.id.web_go_back_home);
        mWebView=(WebView)this.findViewById(R.id.web_view);
        
        Bundle bundle= this.getIntent().getExtras();
        if(bundle != null){
        	url = bundle.getString("url");
        }
        
        mWebView.loadUrl(url);
        
        web_go_back_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebViewActivity.this,LoginActivity.class));
				// Finishing right after starting LoginActivity takes this page off the back stack.
				WebViewActivity.this.finish();
			}
		});
        
	}

}

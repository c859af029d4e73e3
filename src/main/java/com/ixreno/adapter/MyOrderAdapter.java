/*
 * Fills each row of a list of member orders with the creation date under a fixed label, the shop
 * name and the order number. Rows are inflated once and then reused through a Holder kept in the
 * view tag. The user id and the image loader set up in the constructor are not read in getView.
 */
package com.ixreno.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.beans.MemberOrderBean;
import com.ixreno.iwaimai.R;
import com.ixreno.util.AsyncImageBitmapLoader;

import java.util.List;

public class MyOrderAdapter extends ArrayAdapter<MemberOrderBean> {
	private final static String TAG = "MyOrderAdapter";
	private LayoutInflater inflater;
	 private Context context;
    private ListView listView;    
    private AsyncImageBitmapLoader asyncImageLoader;
    private int userId;

	/**
	 * Keeps the activity for inflation and context; the userId is stored in a field.
	 */
	public MyOrderAdapter(Activity activity, List<MemberOrderBean> imageAndTexts, ListView listView, int userId) {
		super(activity, 0,imageAndTexts);
		this.listView = listView;
        asyncImageLoader = new AsyncImageBitmapLoader();
        inflater = activity.getLayoutInflater();	
        this.context = activity;
        this.userId = userId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The order is used without a null check, so every list entry must be non-null, or setText
		// below throws.
		MemberOrderBean order = getItem(position);
		
        Holder holder = null;
        // New rows inflate my_order_list_item and cache their three text views; recycled rows
        // reuse them through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_order_list_item, null);
            
            holder = new Holder();
            
            holder.myOrderFirstText = (TextView) convertView.findViewById(R.id.myOrderFirstText);
            holder.myOrderSecondText = (TextView) convertView.findViewById(R.id.myOrderSecondText);
            holder.myOrderThirdText = (TextView) convertView.findViewById(R.id.myOrderThirdText);
            convertView.setTag(holder);
        } else {
        	holder = (Holder) convertView.getTag();
        }
        
        // The creation date is appended as-is after the label, so its format is whatever the bean
        // returns.
        holder.myOrderFirstText.setText("订单时间："+order.getCreatedDate());
        holder.myOrderSecondText.setText(order.getShopName());
        holder.myOrderThirdText.setText(order.getOrderNO());
        
        return convertView;
	}
	
	/**
	 * Holds the three text views of one order row.
	 */
	static class Holder {
		TextView myOrderFirstText;
		TextView myOrderSecondText;
		TextView myOrderThirdText;
    }
	
}

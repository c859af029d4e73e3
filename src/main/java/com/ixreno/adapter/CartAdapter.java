/*
 * Binds cart items to list rows showing image, name with optional note, price and quantity, with
 * buttons to remove an item or change its quantity. Each button calls CartHttp with the item's
 * index. When the call returns 1, the handler rereads the cart JSON through
 * SharedPreferencesUtils, builds a new CartAdapter from its "items" array, installs it on the same
 * ListView and refreshes the totals through setCartTotal. setCartTotal fills two total TextViews
 * found in the hosting activity, switches between the list and an empty-cart layout, and asks the
 * IwaimaiActivity two parents up to refresh its own total.
 */
package com.ixreno.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.beans.CartBean;
import com.ixreno.iwaimai.IwaimaiActivity;
import com.ixreno.iwaimai.R;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.AsyncImageBitmapLoader;
import com.ixreno.util.StringUtils;
import com.ixreno.util.ToBeanUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartAdapter extends ArrayAdapter<CartBean> {
	private final static String TAG = "CartAdapter";
	private LayoutInflater inflater;
	 private Context context;
    private ListView listView;    
    /**
     * One loader per adapter instance; every cart change builds a new adapter, which builds a new
     * loader.
     */
    private AsyncImageBitmapLoader asyncImageLoader;
    /**
     * Resolved once in the constructor from the hosting activity, so setCartTotal can write to
     * them without looking them up again.
     */
    private TextView cartSumAmount;
    private TextView cartSumPmoney;
    /**
     * Holds the replacement adapter built after a successful cart change; from then on the
     * ListView shows that adapter's rows, not this one's.
     */
    private CartAdapter myAdapter;

	/**
	 * The activity's content view must already contain cartSumAmount and cartSumPmoney, because
	 * both are looked up here rather than on each update.
	 */
	public CartAdapter(Activity context, List<CartBean> imageAndTexts, ListView listView) {
		super(context, 0,imageAndTexts);
		this.listView = listView;
        asyncImageLoader = new AsyncImageBitmapLoader();
        inflater = context.getLayoutInflater();
        this.context = context;
        cartSumAmount = (TextView)context.findViewById(R.id.cartSumAmount);
        cartSumPmoney = (TextView)context.findViewById(R.id.cartSumPmoney);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartBean item = getItem(position);
		
		// Copied into finals so the click listeners below act on this bind's values; each getView
		// call replaces the recycled row's listeners, so a row's buttons always act on the item it
		// last displayed.
		final int index = item.getIndex();
		final int amount = item.getAmount();
		String pname    = StringUtils.trim(item.getPname());
		String note     = StringUtils.trim(item.getNote());
		// The note is added in parentheses; for example, name "Rice" with note "spicy" becomes
		// "Rice(spicy)", and an empty note leaves the name as it is.
		if(StringUtils.isNotEmpty(note)){
			pname = pname+"("+note+")";
		}
        Holder holder = null;
        // A row is inflated and its child views are looked up only once; the Holder stored as the
        // row's tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shopping_cart_list_item, null);            
            holder = new Holder();
            holder.cartItemProductImg = (ImageView) convertView.findViewById(R.id.cartItemProductImg);
            holder.cartItemPname = (TextView) convertView.findViewById(R.id.cartItemPname);
            holder.cartItemPrice = (TextView) convertView.findViewById(R.id.cartItemPrice);
            holder.cartItemAmount = (TextView) convertView.findViewById(R.id.cartItemAmount);
            holder.delCartProduct = (ImageView) convertView.findViewById(R.id.delCartProduct);
            holder.addAmount = (Button) convertView.findViewById(R.id.addAmount);
            holder.delAmount = (Button) convertView.findViewById(R.id.delAmount);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // The URL is read from preferences by product id rather than from the bean. Tagging the
        // ImageView with it lets the async callback find the view that still shows this URL, so a
        // recycled row now bound to another URL does not get this bitmap.
        String imageUrl = SharedPreferencesUtils.getCartProductImg(context, item.getPid());
        holder.cartItemProductImg.setTag(imageUrl);
        Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
                new AsyncImageBitmapLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						// findViewWithTag returns the first view whose tag equals the URL, or null
						// if none is showing it any more; both that null and a null bitmap leave
						// the views untouched.
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						Log.i(TAG, "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                        if (imageViewByTag != null && imageDrawable != null) {
                        	imageViewByTag.setImageBitmap(imageDrawable);
                        }
					}
        });
        
        // A null return shows the loading drawable until the callback, if it fires, replaces it; a
        // non-null bitmap is shown at once.
        if (cachedImage == null) {
        	holder.cartItemProductImg.setImageResource(R.drawable.loading);
        } else {
        	holder.cartItemProductImg.setImageBitmap(cachedImage);
        }
        
        holder.cartItemPname.setText(pname);
        holder.cartItemPrice.setText("￥" + item.getPrice());
        // Concatenating with "" turns the int into text, so setText(CharSequence) is called and
        // not setText(int), which would treat the number as a resource id.
        holder.cartItemAmount.setText(""+item.getAmount());
        holder.delCartProduct.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					// Only a return of 1 leads to the reload and the toast; any other value leaves
					// the list and the totals unchanged.
					if(CartHttp.RemoveProduct(context, index) == 1){	            		
	            		JSONObject  cart = SharedPreferencesUtils.getCartJson(context);
	            		JSONArray   items = null;
	            		JSONObject  sumJson = null;
		                // If no cart is stored, items and sumJson stay null; the list is rebuilt
		                // from a null array, and setCartTotal skips the labels but still refreshes
		                // the parent total.
		                if (cart != null) {
		                	items = cart.optJSONArray("items");
		                	sumJson = cart.optJSONObject("sum");
		                }
		                
		                // The new adapter looks up the total views again and gets a new image
		                // loader; notifyDataSetChanged then redraws the list from the reread
		                // items.
		                myAdapter = new CartAdapter((Activity)context,ToBeanUtils.jsonOfCartItemsList(items),listView);
		                listView.setAdapter(myAdapter); 
			            myAdapter.notifyDataSetChanged();	 
			            setCartTotal(sumJson);
	            		Toast.makeText(context, "已删除该产品", Toast.LENGTH_SHORT).show();
	            }
			}
        });
        
        holder.addAmount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// The new quantity comes from the amount captured at bind time; for example, a
					// row showing 3 sends 4.
					if(CartHttp.ChangeAmount(context, index , amount+1) == 1){
						JSONObject  cart    = SharedPreferencesUtils.getCartJson(context);
	            		JSONArray   items   = null;
	            		JSONObject  sumJson = null;
		                if (cart != null) {
		                	items = cart.optJSONArray("items");
		                	sumJson = cart.optJSONObject("sum");
		                }
		                
		              	myAdapter = new CartAdapter((Activity)context,ToBeanUtils.jsonOfCartItemsList(items),listView);
						listView.setAdapter(myAdapter); 
			            myAdapter.notifyDataSetChanged();	 
			            setCartTotal(sumJson);
						Toast.makeText(context, "该产品数量+1", Toast.LENGTH_SHORT).show();
					}
			}
        });
        
        holder.delAmount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Decrementing stops at 1, so this button can never send 0; taking the item out
				// goes through the delete icon instead.
				if(amount > 1){
					if(CartHttp.ChangeAmount(context, index , amount-1) == 1){
						JSONObject  cart    = SharedPreferencesUtils.getCartJson(context);
	            		JSONArray   items   = null;
	            		JSONObject  sumJson = null;
		                if (cart != null) {
		                	items = cart.optJSONArray("items");
		                	sumJson = cart.optJSONObject("sum");
		                }
		                
		              	myAdapter = new CartAdapter((Activity)context,ToBeanUtils.jsonOfCartItemsList(items),listView);
						listView.setAdapter(myAdapter); 
			            myAdapter.notifyDataSetChanged();	 
			            setCartTotal(sumJson);
						Toast.makeText(context, "该产品数量-1", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "数量为1,不可再减", Toast.LENGTH_SHORT).show();
				}
			}
        });
        return convertView;
	}

	
	/**
	 * Fills the labels from the cart's "sum" object; for example, {"amount":2,"pmoney":25.5} shows
	 * 2 and 25.5 and makes the list visible. A missing amount reads as 0 and shows the empty
	 * layout instead; a missing pmoney reads as 0. A null sumJson skips all of this, but the
	 * parent's setTotalAmount still runs.
	 */
	public void setCartTotal(JSONObject sumJson){
		if(sumJson!=null){
			int sum_amount = sumJson.optInt("amount");
			double sum_pmoney = sumJson.optDouble("pmoney", 0);
			cartSumAmount.setText("数量："+sum_amount);
            cartSumPmoney.setText("总计:"+sum_pmoney);	            
			LinearLayout cartEmptyLayout = (LinearLayout)((Activity)context).findViewById(R.id.cartEmptyLayout);
            if(sum_amount > 0){
            	listView.setVisibility(android.view.View.VISIBLE);
                cartEmptyLayout.setVisibility(android.view.View.GONE);
            }else{
            	listView.setVisibility(android.view.View.GONE);
                cartEmptyLayout.setVisibility(android.view.View.VISIBLE);
            }
		}		
		// the cart activity sits two levels below the main tab activity
		IwaimaiActivity mIwaimaiActivity=(IwaimaiActivity)((Activity)context).getParent().getParent();
		mIwaimaiActivity.setTotalAmount();
	}
	
	/**
	 * Caches the child views of one inflated cart row; getView stores it as the row's tag.
	 */
	static class Holder {
		ImageView   cartItemProductImg;
		TextView    cartItemPname;
		TextView    cartItemPrice;
		TextView    cartItemAmount;
		ImageView   delCartProduct;
		ImageView 	nextView;
		Button      addAmount;
		Button      delAmount;
    }

}

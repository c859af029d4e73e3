/*
 * Binds ProductBean entries to shop product rows: an image loaded asynchronously, the name, the
 * view price and, under conditions, a promotional price. Products whose taste is 1 show a next
 * arrow. The others show an add button that calls CartHttp.add with the shop id and member given
 * to the constructor and then asks the IwaimaiActivity two parents up to refresh its total.
 * showProductDetail starts ProductDetailActivity for a shop and product pair.
 */
package com.ixreno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.beans.MemberBean;
import com.ixreno.beans.ProductBean;
import com.ixreno.iwaimai.IwaimaiActivity;
import com.ixreno.iwaimai.ProductDetailActivity;
import com.ixreno.iwaimai.R;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.util.AsyncImageBitmapLoader;
import com.ixreno.util.StringUtils;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<ProductBean> {
	private final static String TAG = "ProductAdapter";
	private LayoutInflater inflater;
	 private Context context;
    private ListView listView;    
    private AsyncImageBitmapLoader asyncImageLoader;
    /**
     * The shop and member are fixed for the adapter's lifetime and passed to every add-to-cart
     * call.
     */
    private int shopId;
    private MemberBean member;

	public ProductAdapter(Activity activity, List<ProductBean> imageAndTexts, ListView listView,int shopId,MemberBean member) {
		super(activity, 0,imageAndTexts);
		this.listView = listView;
        asyncImageLoader = new AsyncImageBitmapLoader();
        inflater = activity.getLayoutInflater();	
        this.context = activity;
        this.shopId = shopId;
        this.member = member;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the add button's listener can capture the product bound to this row.
		final ProductBean product = getItem(position);
		
        Holder holder = null;
        // Row views are inflated once; the Holder in the tag spares recycled rows the findViewById
        // calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_product_list_item, null);
            
            holder = new Holder();
            holder.productImgView = (ImageView) convertView.findViewById(R.id.productImg);

            holder.productNameView = (TextView) convertView.findViewById(R.id.productName);
            holder.productPriceView = (TextView) convertView.findViewById(R.id.productPrice);
            holder.productLowPriceView = (TextView) convertView.findViewById(R.id.productLowPrice);
            holder.productNextImgView = (ImageView) convertView.findViewById(R.id.ic_product_next_img);	
            holder.addOrderButtonView = (Button) convertView.findViewById(R.id.add_button_order);	
            convertView.setTag(holder);
        } else {
        	holder = (Holder) convertView.getTag();
        }
        
    
         String imageUrl = product.getProductUrl();
         // Tagging the ImageView with its URL lets the callback find, through findViewWithTag, the
         // row still showing this product's image; if that row has been rebound, nothing is set.
         holder.productImgView.setTag(imageUrl);
         Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
                 new AsyncImageBitmapLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                         if (imageViewByTag != null && imageDrawable != null) {
                         	imageViewByTag.setImageBitmap(imageDrawable);
                         }
						}
         });
         
         
         // A null return shows the loading drawable until the callback supplies the bitmap; a
         // non-null bitmap is shown immediately.
         if (cachedImage == null) {
         	holder.productImgView.setImageResource(R.drawable.loading);
         } else {
         	holder.productImgView.setImageBitmap(cachedImage);
         }
                
        // products with a taste choice open the detail page instead of a direct add button
        if(product.getTaste() == 1){
        	holder.productNextImgView.setVisibility(android.view.View.VISIBLE);
        	holder.addOrderButtonView.setVisibility(android.view.View.GONE);

        }else{
        	holder.productNextImgView.setVisibility(android.view.View.GONE);
        	holder.addOrderButtonView.setVisibility(android.view.View.VISIBLE);
        	// The listener is set only in this branch; in the taste branch the button is hidden,
        	// so any listener left from an earlier bind cannot be clicked.
        	holder.addOrderButtonView.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	            		// Whatever add returns, the parent total is refreshed right after it.
	            		CartHttp.add(getContext(), 0, shopId, product.getId(), product.getProductUrl(), member,"", 0, 0);	            		
	            		IwaimaiActivity mIwaimaiActivity=(IwaimaiActivity)((Activity)context).getParent().getParent();
	            		mIwaimaiActivity.setTotalAmount();
	            } 	        		
        	});
        }

        // Trimmed so that surrounding whitespace does not break the text comparison below.
        String view_price = StringUtils.trim(product.getView_price());
        holder.productNameView.setText(product.getProductName());
        holder.productPriceView.setText("￥"+view_price);
        // The text is always set, and visibility alone decides whether it appears.
        holder.productLowPriceView.setText("促销价 ￥"+product.getDiscountPrice());
        if(product.getIs_direct_use() == 1){
            // The promotional line shows only when is_direct_use is 1, the discount price is not
            // 0, and its printed form differs from the trimmed view price; if both print as the
            // same text, it stays hidden.
            if(product.getDiscountPrice() !=0 && !StringUtils.equals(view_price, ""+product.getDiscountPrice())){
            	holder.productLowPriceView.setVisibility(android.view.View.VISIBLE);
            }else{
            	holder.productLowPriceView.setVisibility(android.view.View.GONE);
            }
        }else{
        	holder.productLowPriceView.setVisibility(android.view.View.GONE);
        }
        return convertView;
	}
	
	
	/**
	 * Puts the shop id under "shopid" and the product id under "productId" as int extras, then
	 * starts the detail activity from the given activity.
	 */
	public void showProductDetail(Activity activity,int shopid,int productId){
		Intent intent=new Intent();
		intent.setClass(activity, ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("shopid", shopid);
		bundle.putInt("productId", productId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Caches the child views of one product row, including both the next arrow and the add button
	 * whose visibility getView toggles.
	 */
	static class Holder {
		
		ImageView  productImgView;
		TextView   productNameView;
	    TextView   productPriceView;
	    TextView   productLowPriceView;
	    ImageView  productNextImgView;
	    Button  addOrderButtonView;
		
    }
	
}

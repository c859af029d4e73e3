/*
 * Shows shops in a list: each row gets an image, the shop name and its starting price, and the
 * shop image is fetched through AsyncImageBitmapLoader. The shop image URL is set as the
 * ImageView's tag, so the load callback can find the row still showing that URL and set the bitmap
 * there. The rows reuse their child views through a Holder kept in the view tag. The member passed
 * in is stored but not read in getView.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.beans.MemberBean;
import com.ixreno.beans.ShopBean;
import com.ixreno.iwaimai.R;
import com.ixreno.util.AsyncImageBitmapLoader;

import java.util.List;

public class ShopListAdapter extends ArrayAdapter<ShopBean> {
	private final static String TAG = "ShopListAdapter";
	private LayoutInflater inflater;
	 private Context context;
    private ListView listView;    
    private AsyncImageBitmapLoader asyncImageLoader;
    private MemberBean member;

	/**
	 * Each adapter makes its own image loader and keeps the ListView, which the image callbacks
	 * search by tag.
	 */
	public ShopListAdapter(Activity activity, List<ShopBean> imageAndTexts, ListView listView, MemberBean member) {
		super(activity, 0,imageAndTexts);
		this.listView = listView;
        asyncImageLoader = new AsyncImageBitmapLoader();
        inflater = activity.getLayoutInflater();	
        this.context = activity;
        this.member = member;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shop is used without a null check, so list entries must be non-null.
		ShopBean shop = getItem(position);
		
        Holder holder = null;
        // Only a new row is inflated; recycled rows get their cached child views back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_list_item, null);
            
            holder = new Holder();
            holder.shopImgView = (ImageView) convertView.findViewById(R.id.shopImg);
            holder.shopNameView = (TextView) convertView.findViewById(R.id.shopname);
            holder.startPriceView = (TextView) convertView.findViewById(R.id.start_price);
            convertView.setTag(holder);
        } else {
        	holder = (Holder) convertView.getTag();
        }
        
    
         String imageUrl = shop.getShopImage();
         // The tag must be set before loadDrawable, so that a callback arriving later can match
         // this view by URL.
         holder.shopImgView.setTag(imageUrl);
         Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
                 new AsyncImageBitmapLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// If the row has scrolled away or been rebound to another URL, the
							// lookup returns null and the bitmap is dropped; the first view whose
							// tag matches gets it.
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                            Log.i(TAG, "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                             if (imageViewByTag != null && imageDrawable != null) {
                             	imageViewByTag.setImageBitmap(imageDrawable);
                             }
						}
         });
         
         // Until the async load finishes, a null result leaves the loading drawable in place.
         if (cachedImage == null) {
         	holder.shopImgView.setImageResource(R.drawable.loading);
         } else {
         	holder.shopImgView.setImageBitmap(cachedImage);
         }
         holder.shopNameView.setText(shop.getShopname());
         holder.startPriceView.setText(shop.getStart_price());
        
        return convertView;
	}
	
	/**
	 * Caches the child views of one shop row.
	 */
	static class Holder {
		ImageView   shopImgView;
		TextView    shopNameView;
	    TextView    startPriceView;
	    ImageView 	nextView;
    }
	
}

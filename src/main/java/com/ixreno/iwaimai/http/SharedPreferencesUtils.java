/*
 * Keeps the user, the member record and the update-prompt time in the SharedData preferences file.
 * The cart goes in a separate file named by CART, which also holds product images keyed by product
 * id and the selected coupon id. Values are saved as strings, mostly JSON, and read back with
 * empty defaults, so readers get an empty object, an empty string or 0 instead of null when
 * nothing is stored. Each setter commits synchronously before returning, and clearCart wipes the
 * whole cart file, images and coupon included.
 */
package com.ixreno.iwaimai.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixreno.beans.MemberBean;
import com.ixreno.util.DateUtils;
import com.ixreno.util.StringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * SharedPreferences数据存储
 */

public class SharedPreferencesUtils {
	public static final String SharedData = "SharedData";
	public static final String USER_DB = "userDB";
	/**
	 * Serves both as the cart file's name and as the key of the cart string inside that file.
	 */
	public static final String CART = "user_cart";
	public static final String MEMBRT = "member";
	public static final String YhQuan = "YhQuan";
	private static final String TAG = "SharedPreferencesUtils";
	/**
	 * Minute count handed to DateUtils.minuteDate when storing the update time; 1440 minutes equal
	 * 24 hours.
	 */
	private static int updateMinutes=1440;
	
	/***将用户信息存入sharedPreferences*/
	public static void setUser(Context mContext,JSONObject user) {
		SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String userdb = "";
		// A null user stores an empty string, which getUser reads back as an empty object.
		if(user!=null){
			userdb = user.toString();
		}
		editor.putString(USER_DB, userdb);
		editor.commit();
	}
	/***获取用户信息*/
	public static JSONObject getUser(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE); 
		String user=settings.getString(USER_DB, "");
		JSONObject jo=new JSONObject();
		if(!"".equalsIgnoreCase(user)){
			try {
				jo=new JSONObject(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}
	
	/****获取用户Id*/
	public static int getUserId(Context mContext){
		JSONObject user=getUser(mContext);
		// Gives 0 when no user is stored, when the stored text is malformed, or when it has no id.
		return user.optInt("id",0);
	}
	
	/****保存购物车的数据*/
	public static void setCart(Context mContext,String cart){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(CART, cart);
		editor.commit();
		
	}
	public static String getCart(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE); 
		// Empty string, not null, when no cart has been saved.
		String strCart=settings.getString(CART,"");
		
		Log.i(TAG,"====strCart="+strCart);
		return strCart;
	}
	
	public static void clearCart(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in the cart file: the cart, all product images and the coupon id.
		editor.clear();
		editor.commit();
	}
	
	/****保存购物车中产品的图片*/
	public static void setCartProductImg(Context mContext,int pid,String img){
		// Ids of 0 or below are ignored, so no image is stored for them.
		if(pid>0){
			SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString(String.valueOf(pid), img);
			editor.commit();
		}
	}
	/***
	 * 
	 * @param mContext
	 * @param pid
	 * @return 默认空字符串
	 */
	public static String getCartProductImg(Context mContext,int pid){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE); 
		// The key is the product id as text, so product 15 is read from key "15".
		return settings.getString(String.valueOf(pid),"");
	}
	
	/****
	 * 保存购物车中选中的代金券
	 * @param mContext
	 * @param yhQuanid
	 */
	public static void setCartYhQuan(Context mContext,int yhQuanid){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(YhQuan, String.valueOf(yhQuanid));
		editor.commit();
	}
	
	/***
	 * 
	 * @param mContext
	 * @return 默认null
	 */
	public static String getCartYhQuan(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE); 
		// Null, unlike the other getters here, when no coupon has been chosen.
		return settings.getString(YhQuan, null);
	}
	
	/****
	 * 购物车中总金额
	 * @param mContext
	 * @return amount 默认0
	 */
	public static int totalCartAmount(Context mContext){
		JSONObject cart = getCartJson(mContext);
		int amount=0;
		JSONObject sumJson=null;
		if(cart!=null){
			sumJson=cart.optJSONObject("sum");
			if(sumJson!=null){
				// For a cart of {"sum":{"amount":35}} this yields 35; a missing sum or amount
				// yields 0.
				amount=sumJson.optInt("amount");
			}
		}
		return amount;
	}
	public static JSONObject getCartJson(Context mContext){
		
		SharedPreferences settings = mContext.getSharedPreferences(CART, Context.MODE_PRIVATE); 
		// Defaults to null here, unlike getCart, so both null and empty are checked below.
		String cart=settings.getString(CART, null);
		JSONObject cartInfo=new  JSONObject();
		Log.i(TAG, "++++++++===cart="+cart);
		if(!"".equalsIgnoreCase(cart)&&cart!=null){
			try {
				cartInfo=new JSONObject(cart);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Never null: an empty object is returned when the cart is absent or malformed.
		return cartInfo;
	}
	/****会员信息*/
	public static void setMember(Context mContext,MemberBean member){
		// A null member leaves the stored record untouched.
		if(member != null){
			JSONObject jo = new JSONObject();
			try {
				jo.put("id", member.getId());
				jo.put("account", member.getAccount());
				jo.put("detail_addr", member.getDetail_addr());
				jo.put("lat", member.getLat());
				jo.put("lng", member.getLng());
				jo.put("arealocalId", member.getArealocalId());
				jo.put("arealocal_lat", member.getArealocal_lat());
				jo.put("arealocal_lng", member.getArealocal_lng());
				jo.put("userId", member.getUserId());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString(MEMBRT,jo.toString());
			editor.commit();
		}
	}
	
	public static MemberBean getMember(Context mContext){
		// An empty bean is returned when nothing is stored or the text is not valid JSON; missing
		// fields fall back to 0 or the optString default.
		MemberBean member=new MemberBean();
		SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE); 
		String user=settings.getString(MEMBRT, "");
		JSONObject jo=new JSONObject();
		if(!"".equalsIgnoreCase(user)){
			try {
				jo=new JSONObject(user);
				if(jo!=null){
					member.setId(jo.optInt("id"));
					member.setAccount(jo.optString("account"));
					member.setDetail_addr(jo.optString("detail_addr"));
					member.setLat(jo.optDouble("lat",0));
					member.setLng(jo.optDouble("lng",0));
					member.setArealocalId(jo.optInt("arealocalId"));
					member.setArealocal_lat(jo.optDouble("arealocal_lat",0));
					member.setArealocal_lng(jo.optDouble("arealocal_lng",0));
					member.setUserId(jo.optInt("userId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return member;
		
	}
	
	/***
	 * 设置检测到新版本的时间
	 * @param mContext
	 */
	public static void setUpdateVersionTime(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the date that DateUtils.minuteDate produces from now and updateMinutes, in the
		// same pattern isUpdateVersionTime parses.
		String time = DateUtils.format("yyyy-MM-dd HH:mm:ss",DateUtils.minuteDate(new Date(),updateMinutes));
		editor.putString("UpdateVersionTime",time);
		editor.commit();
	}
	
	public static String getUpdateVersionTime(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(SharedData, Context.MODE_PRIVATE); 
		return settings.getString("UpdateVersionTime", "");
	}
	
	/***检测当前时间是否大于检测到新版本时设置的时间*/
	public static boolean isUpdateVersionTime(Context mContext){
		String updateVersionTime = getUpdateVersionTime(mContext);
		boolean bool=false;
		// With no stored time the prompt is allowed; otherwise DateUtils.isDateDiff on now and the
		// stored time decides.
		if(StringUtils.isEmpty(updateVersionTime)){//如果是第一次检测
			bool=true;
		}else{
			Date d1 =new Date();
			Date d2=DateUtils.parse("yyyy-MM-dd HH:mm:ss", updateVersionTime);
			bool = DateUtils.isDateDiff(d1, d2);
		}
		return bool;
		
	}
}

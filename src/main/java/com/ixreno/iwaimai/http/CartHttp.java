/*
 * Sends each cart change to the server together with the whole cart, which is kept locally as one
 * JSON string. The cart the server sends back then replaces the local copy, so the server decides
 * what the cart holds. Every request goes through the shared static client and waits for the reply
 * on the calling thread. The add, remove and amount calls report failures with a toast, and the
 * remove and amount calls also return 1 or 0. Logging an operation also starts the version check,
 * which may show an update prompt unless an earlier cancel has postponed it.
 */
package com.ixreno.iwaimai.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.BaseActivityGroup;
import com.ixreno.iwaimai.R;
import com.ixreno.iwaimai.UpdateSoftWare;
import com.ixreno.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 购物车
 * 
 * 
 */
public class CartHttp {
	/**
	 * One client instance serves every request made by the static methods below.
	 */
	private static HttpClient cilent = new HttpClient();
	private String cart;
	private static final String TAG="CartHttp";
	
	/**
	 * One-shot value: the next add call sends it as cheapId and then resets it to null, so it
	 * applies to a single request only.
	 */
	public static String cheapId = null;
	
	/***
	 *加入购物车
	 * @param mContext
	 * @param unusedUserId 未使用,用户Id取自本地保存的用户信息
	 * @param shopId 加入的商铺
	 * @param productId 商品的Id
	 * @param productImg
	 * @param member
	 * @param note
	 * @param is_discount
	 * @param add
	 */
	public static void add(Context mContext,int unusedUserId,int shopId,int productId,String productImg,MemberBean member,String note,int is_discount,int add){
		
		String cartStr = SharedPreferencesUtils.getCart(mContext);
		// The user id comes from the stored user record, not from the unusedUserId argument, and
		// is 0 when no user is stored.
		int userId = SharedPreferencesUtils.getUserId(mContext);
		SharedPreferencesUtils.getCartYhQuan(mContext);
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "AddCartMobileCs");
		params.put("userId",String.valueOf(userId));
		params.put("shopId", String.valueOf(shopId));
		params.put("productId",String.valueOf(productId));
		params.put("cart",cartStr);
		params.put("note",String.valueOf(note));
		params.put("is_discount",String.valueOf(is_discount));
		params.put("add",String.valueOf(add));
		
		if(cheapId != null && StringUtils.isNotEmpty(cheapId)){
			params.put("cheapId",cheapId);
			cheapId = null;
		}
		String msg="";
		
		// Blocks until the server replies; the posted cart is the stored string, which is empty
		// when no cart has been saved yet.
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/order/cart.do",params));
		if(rep.getStatusCode() != 200){
			msg = "网络故障,登录失败";
		}else{
			JSONObject cart_json = rep.asJSONObject();
			if(cart_json==null){
				msg = "未能取到内容";
			}else{
				// Starts from the server's msg text, so any reply other than ok is toasted as it
				// stands, and an empty msg shows no toast.
				msg =  cart_json.optString("msg");
				JSONObject cartInfo = cart_json.optJSONObject("cart");
				if("ok".equalsIgnoreCase(msg)){
					msg="成功加入购物车";
					// Local state changes only when the server returns a cart object: the new cart
					// replaces the old one, the product image is stored under its product id, and
					// the member is saved. An ok reply without a cart still toasts success but
					// changes nothing.
					if(cartInfo!=null){
						String cartStr1=cartInfo.toString();
						Log.i("CartHttp", "=======cartStr="+cartStr1);
						SharedPreferencesUtils.setCart(mContext, cartStr1);
						SharedPreferencesUtils.setCartProductImg(mContext, productId, productImg);
						/***设置会员的信息,每次改变会员的信息应自动带出来*/
						SharedPreferencesUtils.setMember(mContext, member);
					}
				}
			}
		}
		if(!msg.equals("")){
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
	/***
	 * 删除商品
	 * @param index 商品在购物车数组中的下标
	 */ 
	public static int RemoveProduct(Context mContext,int index){
		// Sends the whole cart and the index to the server; returns 1 once the returned cart is
		// stored, otherwise 0 after any toast.
		String cartStr = SharedPreferencesUtils.getCart(mContext);
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "RemoveProductMobileCs");
		params.put("cart",cartStr);
		params.put("index", String.valueOf(index));
		String msg="";
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/order/cart.do",params));
		if(rep.getStatusCode() != 200){
			msg = "网络故障,登录失败";
		}else{
			JSONObject cart_json = rep.asJSONObject();
			if(cart_json==null){
				msg = "未能取到内容";
			}else{
				msg =  cart_json.optString("msg");
				JSONObject cartInfo = cart_json.optJSONObject("cart");
				// Success needs both ok and a cart object; an ok reply with no cart falls through,
				// toasts the ok text and returns 0.
				if("ok".equalsIgnoreCase(msg)&&cartInfo!=null){
					cartStr=cartInfo.toString();
					SharedPreferencesUtils.setCart(mContext, cartStr);
					return 1;
				}
				
			}
		}
		
		if(!msg.equals("")){
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			
		}
		return 0;
		
	}
	/****
	 *修改商品的数量
	 * @param mContext
	 * @param index 商品在购物车数组中的下标
	 * @param amount 商品的数量
	 */
	public static int ChangeAmount(Context mContext,int index,int amount){
		
		// Same exchange as removal, plus an amount field. For index 2 and amount 3 the server
		// receives index=2 and amount=3; if it answers ok with a cart, that cart replaces the
		// stored one and 1 is returned.
		String cartStr = SharedPreferencesUtils.getCart(mContext);
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "ChangeAmountMobileCs");
		params.put("cart",cartStr);
		params.put("index", String.valueOf(index));
		params.put("amount", String.valueOf(amount));
		String msg="";
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/order/cart.do",params));
		if(rep.getStatusCode() != 200){
			msg = "网络故障,登录失败";
		}else{
			JSONObject cart_json = rep.asJSONObject();
			if(cart_json==null){
				msg = "未能取到内容";
			}else{
				msg =  cart_json.optString("msg");
				JSONObject cartInfo = cart_json.optJSONObject("cart");
				if("ok".equalsIgnoreCase(msg)&&cartInfo!=null){
					cartStr=cartInfo.toString();
					SharedPreferencesUtils.setCart(mContext, cartStr);
					return 1;
				}
				
			}
		}
		if(!msg.equals("")){
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			
		}
		return 0;
	}
	
	/***记录log*/
	public static void AddMobileLog(Context mContext,int userid,String operation){
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "AddMobileLog");
		params.put("userid",String.valueOf(userid));
		params.put("operation", operation);
		
		// The reply is not examined, so logging reports no failure; the version check below runs
		// after every log call as a second blocking request.
		new Response(cilent.post(mContext.getString(R.string.server_url)+"/mobilelog.do",params));
		
		VersionCom(mContext);
	}
	/****
	 * 获取预订时间
	 * @param shopId
	 * @param pids 商品的数组
	 * @return
	 */
	public static JSONObject orderBookTime(Context mContext,int shopId,String pids){
		
		// Asks the shop endpoint about the listed products; pids is passed through as given.
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "ShopStateProduct");
		params.put("id",String.valueOf(shopId));
		params.put("pids", pids);
		
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/shop.do",params));
		JSONObject bookTime = null;
		// Returns the whole reply object, or null when the status is not 200 or asJSONObject gives
		// null.
		if(rep.getStatusCode() == 200){
			JSONObject bookTimejson = rep.asJSONObject();
			if(bookTimejson!=null){
				bookTime = bookTimejson;
			}
		}
		
		return bookTime;
		
		
	}
	
	/***获取版本*/
	public static  void VersionCom(Context mContext){

		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "VersionCom");
		
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/mobilelog.do",params));
		if(rep.getStatusCode() == 200){
			
			JSONObject version =rep.asJSONObject(); 
			// Stays 0 when the reply lacks newVersion, holds null there, or holds a non-numeric
			// value, and 0 never opens the dialog.
			double newVersion = 0;
			if(version!=null && !version.isNull("newVersion")){
				try {
					newVersion = version.getDouble("newVersion");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// The prompt also waits until isUpdateVersionTime allows it, so a cancelled prompt is
			// not shown again before the stored time has passed.
			if(newVersion > 0 && SharedPreferencesUtils.isUpdateVersionTime(mContext)){
			   finNewVersion(mContext,newVersion);
			}
		}else{
			return;
		}
	}
	
	/**
	 * Shows the update dialog; mContext must be an Activity, and its parent, if present, a
	 * BaseActivityGroup, or the casts throw ClassCastException.
	 */
	public static  void finNewVersion(final Context mContext,final  double newVersion){
		
		final Activity activity = (Activity) mContext;
		final BaseActivityGroup parent = (BaseActivityGroup) activity.getParent();
		try {
			new AlertDialog.Builder(activity)
			.setTitle("发现新版本")
			.setMessage("下载最新版本")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateSoftWare updateSoftWare = new UpdateSoftWare(activity);
					// The file name embeds the double as Java prints it: version 2.1 gives
					// iwaimaiAndroid2.1.apk, while 2 gives iwaimaiAndroid2.0.apk.
					updateSoftWare.getFile(mContext.getString(R.string.server_url)+"/apps/iwaimaiAndroid"+newVersion+".apk");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling stores the next allowed prompt time; confirming does not, so the
					// prompt can come back on the next check.
					SharedPreferencesUtils.setUpdateVersionTime(mContext);
				}
			}).show();
		} catch (WindowManager.BadTokenException e) {//防止报错
			// If the activity's window cannot host the dialog, the same dialog is built on the
			// parent group instead, and the download runs from the parent too.
			new AlertDialog.Builder(parent)
			.setTitle("发现新版本")
			.setMessage("下载最新版本")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateSoftWare updateSoftWare = new UpdateSoftWare(parent);
					updateSoftWare.getFile(mContext.getString(R.string.server_url)+"/apps/iwaimaiAndroid"+newVersion+".apk");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferencesUtils.setUpdateVersionTime(mContext);
				}
			}).show();
		}
	}
	

	public static JSONObject yhCode(Context mContext,String yhCode){
		String cartStr = SharedPreferencesUtils.getCart(mContext);
		JSONObject jo=new JSONObject();
		// If no cart is stored or it fails to parse, jo stays empty and entId is sent as an empty
		// string.
		if(!"".equalsIgnoreCase(cartStr)){
			try {
				jo=new JSONObject(cartStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String entid=jo.optString("entId");
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("__method", "YHCode");
		params.put("cart",cartStr);
		params.put("yhidCode",yhCode);
		params.put("entid",entid);
		JSONObject cart_json=null;
		// Submits the coupon code with the whole cart; a cart in the reply replaces the stored
		// one.
		Response rep = new Response(cilent.post(mContext.getString(R.string.server_url)+"/order/yh.do",params));
		if(rep.getStatusCode() == 200){
			cart_json = rep.asJSONObject();
			JSONObject cartInfo = cart_json != null ? cart_json.optJSONObject("cart") : null;
			if(cartInfo!=null){
				SharedPreferencesUtils.setCart(mContext, cartInfo.toString());
			}
		}
		// Returns the full reply even when it carries no cart, or null on a non-200 status or a
		// non-JSON body, so callers must check for null.
		return cart_json;
	}

	public static void removeYhCode(Context mContext) throws JSONException{
		// Only the local cart changes; no request tells the server that the code was removed.
		String cartStr = SharedPreferencesUtils.getCart(mContext);
		JSONObject cartInfo=new JSONObject();
		if(!"".equalsIgnoreCase(cartStr)){
			try {
				cartInfo=new JSONObject(cartStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// isNull is true both for a missing key and for a JSON null, so the cart is rewritten only
		// when codeId holds a value.
		if(!cartInfo.isNull("codeId")){
			cartInfo.remove("codeId");
			SharedPreferencesUtils.setCart(mContext, cartInfo.toString());
		}
	}
}

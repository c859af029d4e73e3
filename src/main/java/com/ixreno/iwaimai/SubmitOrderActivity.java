/*
 * Collects delivery details for the cart stored in shared preferences and posts them as an order
 * form to the server's order endpoint. onCreate fills the contact fields from the stored user and
 * member, picks coordinates, and hides the card-on-delivery option for shops that do not run their
 * own delivery. It also wires the pay-type group, the coupon-code dialog and the delivery-time
 * picker. Those listeners write into activity fields (payType, setted_time, bookDate, bookTime)
 * that submitOrder later reads to build the form. On an "ok" reply the stored cart is cleared and
 * the hosting tab group switches to the success screen.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.StringUtils;
import com.ixreno.util.ToBeanUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderActivity extends Activity {

    private static final String TAG = "SubmitOrderActivity";

    private Context mContext;
    /**
     * One client is kept for every order post; submitOrder uses it only from its worker thread.
     */
    private HttpClient cilent = new HttpClient();

    /**
     * These fields are read only by submitOrder. This class does not reassign groupId, feeId,
     * web_yh_id, tjDiscount, oldOrderId, state, detail, isDine, cardId or map_location, so they
     * are sent at their initial values.
     */
    private int groupId = -1;
    private int feeId;// 配送方式
    private int web_yh_id;// 网站优惠券
    private int tjDiscount;// 推荐折扣
    private int oldOrderId;// =0
    private int state = 1;
    private int areaid;
    private int detail;
    private int isDine;
    private int cardId;// =0
    private double limit_money;// =0
    /**
     * Defaults to 0, which matches the cash button; only the radio-group listener changes it.
     */
    private int payType;// 支付方式: 0：现金，4：货到刷卡
    /**
     * A value of 1 means a date and slot were confirmed in ckTime. A value of 0 means as soon as
     * possible, and in that case ckTime's handlers leave bookDate and bookTime empty.
     */
    private int setted_time=0;
    private String pids;
    private String bookDate="";
    private String bookTime="";
    TextView address;
    TextView linkman;
    TextView telephone;
    TextView remarks;
    TextView ckTime;

    private int memberId;
    private int shopId;
    private int map_location;
    private double lat;
    private double lng;
    /**
     * The cart's "items" array. The "pid" of each entry feeds both getProductIdParams and
     * getProductIds.
     */
    private JSONArray cartItem;
    private ProgressDialog dialog;
    /**
     * The same pattern formats bookDate and parses the server's startDate, so both use the
     * yyyy-MM-dd form.
     */
    SimpleDateFormat dFormat=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the date shown in the picker; ckTime resets it to the start date each time the dialog
     * opens.
     */
    Calendar mCalendar;

    private RadioGroup radioGroup;
    private RadioButton radioButton0;
    private RadioButton radioButton4;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, ">>>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_check);

        mContext = this;
        mCalendar = Calendar.getInstance();
        final MemberBean member = SharedPreferencesUtils.getMember(mContext);
        final JSONObject user = SharedPreferencesUtils.getUser(mContext);

        address = (TextView) findViewById(R.id.address);
        linkman = (TextView) findViewById(R.id.linkman);
        telephone = (TextView) findViewById(R.id.telephone);
        remarks = (TextView) findViewById(R.id.remarks);
        Button submitOrder = (Button) findViewById(R.id.submitOrder);
        TextView back = (TextView) findViewById(R.id.back);
        ckTime = (TextView) findViewById(R.id.ckTime);
        radioGroup = (RadioGroup) findViewById(R.id.pay_type_group);
        radioButton0 = (RadioButton) findViewById(R.id.pay_type0);
        radioButton4 = (RadioButton) findViewById(R.id.pay_type4);
        yh_code = (TextView) findViewById(R.id.yh_code);

        // The cart is read as JSON here only for shop data. submitOrder rereads the raw string at
        // send time.
        JSONObject cart = SharedPreferencesUtils.getCartJson(mContext);

        linkman.setText(user.optString("realname", ""));
        telephone.setText(user.optString("primaryphone", ""));

        submitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(address.getText().toString(), linkman.getText().toString(), 
                        telephone.getText().toString(), remarks.getText().toString());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityGroup) getParent()).back();
            }
        });

        ckTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   ckTime();
            }
        });

        // The placeholder address label is not copied into the field; instead the user gets a
        // toast and focus moves to the address.
        if (member != null) {
        	if(!"查看当前位置".equals(member.getDetail_addr())){
        		address.setText(member.getDetail_addr());
        	}else{
        		Toast.makeText(this.getParent(),"请填写当前地址信息",Toast.LENGTH_SHORT).show();
        		address.requestFocus();
        	}
            areaid = member.getArealocalId();
            memberId = member.getId();
            // The member's own coordinates are used unless lat or lng is 0 or -1. In that case the
            // area coordinates are used, but only if all of them are valid; otherwise lat and lng
            // stay 0.0. Example: member lat 0 with area lat 31.2 and lng 121.4 sends 31.2 and
            // 121.4.
            if(member.getLat()==0 || member.getLat()==-1 || member.getLng()==0 || member.getLng()==-1){
                if(member.getArealocal_lat()!=0 && member.getArealocal_lat()!=-1 && member.getArealocal_lng()!=0 && member.getArealocal_lng()!=-1){
                    lat = member.getArealocal_lat();
                    lng = member.getArealocal_lng();
                }
            } else {
                lat = member.getLat();
                lng = member.getLng();
            }
        }
        if (cart != null) {
            // Missing keys give 0 for shopId and 0.0 for limitMoney.
            shopId = cart.optInt("shopId", 0);
            limit_money = cart.optDouble("limitMoney", 0.0);
            
            cartItem = cart.optJSONArray("items");
            //不是自配送商家，不能货到刷卡
            int isrunself=cart.optInt("isRunSelf", 0);
            // A missing isRunSelf also counts as 0. INVISIBLE hides the card button but keeps its
            // space in the layout.
            if(isrunself==0){
                radioButton4.setVisibility(View.INVISIBLE);
            }
        }
        
        // Only the two known button ids change payType; any other checked id leaves the previous
        // value in place.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				 if (checkedId == radioButton0.getId()) { //现金支付  
					 payType = 0;
					 
				 } else if (checkedId == radioButton4.getId()) {  //货到刷卡支付方式
					 payType = 4;
				}
			}
		});
        
        yh_code.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog and its toasts use the parent group as their context.
				final BaseActivityGroup parent = (BaseActivityGroup) getParent();
				View layout = getLayoutInflater().inflate(R.layout.ck_yh_code_dialog, null);
				final EditText yh_code_content = (EditText) layout.findViewById(R.id.yh_code_content);
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setTitle("请输入");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(layout);
				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									yh_code_Str = yh_code_content.getText().toString();
									if(yh_code_Str != null && !StringUtils.isEmpty(yh_code_Str)){
										// The code is checked synchronously inside the click
										// handler. A reply without "codeId" yields 0 from optInt
										// and takes the validity-period branch.
										JSONObject yhCode=CartHttp.yhCode(mContext, yh_code_Str);
										int codeid = yhCode.optInt("codeId");
										
										String msg = null;
										// Negative codes set a rejection message, 0 shows the
										// validity period, and any positive code shows success.
										// Example: -2 toasts that the coupon was already used, and
										// the label stays unchanged.
										switch(codeid){
											case -5:  //您在使用优惠券，不能与优惠码同时使用
												msg="您在使用优惠券，不能与优惠码同时使用 !";
												break;
											case -4:
												msg="没有对应的优惠产品，请返回店铺选择对应的优惠产品或则不使用优惠吗直接完成下单 !";
												break;
											case -3:
												msg="该店铺不支持使用该优惠码 !";
												break;
											case -2:
												msg="该优惠券已使用 !";
												break;
											case -1:
												msg="请检查优惠码输入是否有误 !";
												break;
											case 0:
												yh_code.setText("该优惠券使用期限为"+yhCode.optString("start")+"至"+
														yhCode.optString("end"));
												break;
											default:
												yh_code.setText("您已成功使用优惠码");
												break;
										}
										// Only the negative cases set msg, so a toast appears only
										// when the code is rejected.
										if(msg != null && StringUtils.isNotEmpty(msg)){
											Toast.makeText(parent, msg,Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
				    
				builder.setNegativeButton("取消",null);
				builder.show();
			}
		});
    }
    
	/**
	 * 优惠码 TextView
	 */
	private TextView yh_code;
    /**
     * Last text entered in the coupon dialog; only its positive button assigns it.
     */
    private String yh_code_Str;

	@Override
    protected void onResume(){
        super.onResume();
        // Each resume sends a page-visit log, but only when the stored user has an id greater than
        // 0.
        final JSONObject user = SharedPreferencesUtils.getUser(mContext);
        if(user != null){
        	int userId = user.optInt("id",0);
            if(userId>0){
                CartHttp.AddMobileLog(mContext, userId, "订单提交");
            }
        }
    }

    /**
     * Builds the order form and posts it on a worker thread; the reply is handled on the UI thread.
     * The progress dialog is dismissed on every path, and any non-empty msg is shown as a toast at
     * the end.
     */
    public void submitOrder(String address, String linkman, String telephone, String remarks){
        // The cast to TabGroup_2 is needed because the success path calls its switchActivity, so
        // this activity must be hosted inside that group.
        final TabGroup_2 parent = (TabGroup_2) getParent();
        dialog = ProgressDialog.show(parent, "", "正在提交订单...",true);
        dialog.show();
        String msg = "";
        // The raw cart string is sent whole as the "cart" parameter.
        String cart = SharedPreferencesUtils.getCart(mContext);
        if(cart != null && !"".equals(cart) && !cart.equals(null)){
            JSONObject user = SharedPreferencesUtils.getUser(mContext);
            int userid = 0;
            if (user != null) {
                // Without a stored user, userid is sent as 0.
                userid = user.optInt("id");
            }
            final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            params.add(new BasicNameValuePair("__method", "AddOrderMobileCs"));
            params.add(new BasicNameValuePair("cart", cart));
            params.add(new BasicNameValuePair("address", address));
            params.add(new BasicNameValuePair("linkman", linkman));
            params.add(new BasicNameValuePair("telephone", telephone));
            params.add(new BasicNameValuePair("remarks", remarks));
            params.add(new BasicNameValuePair("userid", userid + ""));
            params.add(new BasicNameValuePair("shopId", shopId + ""));

            params.add(new BasicNameValuePair("groupId", groupId + ""));
            params.add(new BasicNameValuePair("feeId", feeId + ""));
            params.add(new BasicNameValuePair("web_yh_id", web_yh_id + ""));
            params.add(new BasicNameValuePair("tjDiscount", tjDiscount + ""));
            params.add(new BasicNameValuePair("oldOrderId", oldOrderId + ""));
            params.add(new BasicNameValuePair("state", state + ""));
            params.add(new BasicNameValuePair("memberId", memberId + ""));
            params.add(new BasicNameValuePair("areaid", areaid + ""));
            params.add(new BasicNameValuePair("lat", lat + ""));
            params.add(new BasicNameValuePair("lng", lng + ""));

            params.add(new BasicNameValuePair("map_location", map_location + ""));
            params.add(new BasicNameValuePair("detail", detail + ""));
            params.add(new BasicNameValuePair("isDine", isDine + ""));
            params.add(new BasicNameValuePair("cardId", cardId + ""));
            params.add(new BasicNameValuePair("cardId", limit_money + ""));
            params.add(new BasicNameValuePair("payType", payType + ""));  //支付方式
            params.add(new BasicNameValuePair("setted_time", setted_time + "")); //是否定时送达
            params.add(new BasicNameValuePair("bookDate", bookDate + "")); //预定日期
            params.add(new BasicNameValuePair("bookTime", bookTime + "")); //预定时间
            // Product ids are appended as repeated "productId" parameters, one per cart item.
            params.addAll(getProductIdParams());

            new Thread(new Runnable() {
                public void run() {
                    // The post runs off the UI thread. Its result is handed back through
                    // runOnUiThread because handling it touches views, the dialog and the activity
                    // switch.
                    final Response rep = new Response(cilent.post(getString(R.string.server_url)+ "/iwm/order.do",params));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String msg = "";
                            // Any status other than 200 produces the generic network-failure
                            // message without reading the body.
                            if (rep.getStatusCode() == 200) {
                                JSONObject order_json = rep.asJSONObject();
                                if (order_json == null) {
                                    msg = "未能取到内容";
                                } else {
                                    String resMsg = order_json.optString("msg","");
                                    JSONObject orderInfo = order_json.optJSONObject("orderInfo");
                                    JSONObject member =order_json.optJSONObject("member");
                    
                                    // Only "ok", compared case-insensitively, counts as success.
                                    // Any other server msg is shown verbatim, and an empty one
                                    // only dismisses the dialog.
                                    if("ok".equalsIgnoreCase(resMsg)){
                                        // Clearing the cart first means later reads of the stored
                                        // cart find it empty.
                                        SharedPreferencesUtils.clearCart(mContext);
                                        Intent intent = new Intent();
                                        intent.setClass(SubmitOrderActivity.this, OrderSuccessActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("orderInfo", orderInfo.toString());
                                        bundle.putSerializable("member", ToBeanUtils.jsonOfMember(member));
                                        intent.putExtras(bundle);
                                        parent.switchActivity("OrderSuccessActivity", intent, R.anim.push_left_in, R.anim.push_left_out);
                                        dialog.dismiss();
                                    }else{
                                        msg = resMsg;
                                    }
                                }
                            } else {
                                msg = "网络故障,登录失败";
                            }
                            dialog.dismiss();
                            if (!msg.equals("")) {
                                Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
            // Returning here keeps the dismiss below from closing the dialog before the reply
            // arrives; the UI-thread callback dismisses it instead.
            return;
        } else {
            msg = "购物车为空";
        }
        dialog.dismiss();
        if (!msg.equals("")) {
            Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entries without "pid" give "0", and a null cartItem gives an empty list. Example: items with
     * pid 12 and 7 yield productId=12 and productId=7.
     */
    public ArrayList<BasicNameValuePair> getProductIdParams(){
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if(cartItem!=null){
            for(int i=0;i<cartItem.length();i++){
                JSONObject jo=cartItem.optJSONObject(i);
                params.add(new BasicNameValuePair("productId", String.valueOf(jo.optInt("pid", 0))));
            }
            return params;
        }
        return params;
    }

    public String getProductIds(){
        // The string is seeded with "0", so items 12 and 7 give "0,12,7" and an empty cart gives
        // "0".
        StringBuffer s=new StringBuffer("0");
        if(cartItem!=null){
            for(int i=0;i<cartItem.length();i++){
                JSONObject jo=cartItem.optJSONObject(i);
                s.append(",").append(jo.optInt("pid", 0));
            }
        }
        return s.toString();
    }

    /**
     * Opens the delivery-time dialog. Each opening clears setted_time, bookDate and bookTime, so an
     * earlier choice only survives if it is confirmed again.
     */
    public void ckTime(){
        final BaseActivityGroup parent = (BaseActivityGroup) getParent();
        View layout = getLayoutInflater().inflate(R.layout.ck_order_time_dialog, null);
        DatePicker bookDatePicker = (DatePicker)layout.findViewById(R.id.bookDatePicker);//日期控件
        RadioGroup bookTimeGroup = (RadioGroup)layout.findViewById(R.id.bookTimeGroup);//时间控件

        pids=getProductIds();
        // The booking-time data is fetched synchronously. Its "startDate" sets the earliest
        // allowed date, and ToBeanUtils.getBookTime derives the slot list for a given date from
        // it.
        final JSONObject orderBookTimeJson=CartHttp.orderBookTime(mContext, shopId, "");
        // getToday falls back to the current date when startDate is empty or cannot be parsed.
        mCalendar=getToday(orderBookTimeJson.optString("startDate",""));
        setted_time=0;
        bookDate=bookTime="";
        // bookDate is set to the start date at once so the first slot list matches the date the
        // picker shows. setted_time stays 0 until a slot is confirmed.
        bookDate = dFormat.format(mCalendar.getTime());
        List<String> listBookTime = ToBeanUtils.getBookTime(orderBookTimeJson, bookDate);
        showBookTime(bookTimeGroup, listBookTime);
        
        bookDatePicker.init(mCalendar.get(Calendar.YEAR), 
                mCalendar.get(Calendar.MONTH), 
                mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                    mCalendar.set(year, monthOfYear, dayOfMonth);
                    Calendar today = getToday(orderBookTimeJson.optString("startDate",""));
                    // A picked day earlier than the start date is snapped back to the start date,
                    // and the picker is moved to match.
                    if(mCalendar.getTime().getTime()<today.getTime().getTime()){
                        mCalendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                        view.updateDate(mCalendar.get(Calendar.YEAR), 
                            mCalendar.get(Calendar.MONTH), 
                            mCalendar.get(Calendar.DAY_OF_MONTH));
                    }
                    //设置时间
                    bookDate=dFormat.format(mCalendar.getTime());
                    // Both the main screen's time label and the activity title show the new date
                    // at once, before any confirmation.
                    ckTime.setText(bookDate);
                    setTitle(bookDate); 
                    // Slots depend on the date, so the buttons are rebuilt on every date change.
                    // This also drops the group's visible selection and the slot picked before.
                    bookTime="";
                    List<String> listBookTime = ToBeanUtils.getBookTime(orderBookTimeJson, bookDate);
                    showBookTime(bookTimeGroup, listBookTime);
            }
        });
        
        new AlertDialog.Builder(parent).setTitle("设置送达时间")
            .setView(layout)
            .setPositiveButton("选取时间", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirming without a slot resets the choice to as soon as possible and shows
                    // a prompt in the title. The built-in button handling still closes the dialog.
                    if(StringUtils.isEmpty(bookTime)){
                        setTitle("请选择时间...");
                        setted_time=0;
                        bookDate=bookTime="";
                    }else{
                        // The label shows the date and slot, and setted_time=1 makes submitOrder
                        // send them as a scheduled delivery.
                        ckTime.setText(bookDate+" "+bookTime);
                        setted_time=1;
                        dialog.dismiss();
                    }
                }
            }).setNegativeButton("尽快送达", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {                  
                   // Drops any chosen date and slot so submitOrder sends an as-soon-as-possible
                   // order.
                   setted_time=0;
                   bookDate=bookTime="";
                   ckTime.setText("尽快送达");
                   dialog.dismiss();
               }
           }).show();
    }

    public void showBookTime(RadioGroup bookTimeGroup, List<String> listBookTime){
        BaseActivityGroup parent = (BaseActivityGroup) getParent();
        // Old buttons are removed first so repeated calls for new dates do not stack slot lists.
        // An empty list leaves no buttons, so bookTime cannot be set and confirming falls into the
        // reset branch.
        bookTimeGroup.removeAllViews();
        for(String s : listBookTime){
            RadioButton radioBut=new RadioButton(parent);
            radioBut.setBackgroundResource(R.drawable.productlist_control_panel);
            // A transparent button drawable hides the radio circle, so the background drawable
            // acts as the whole control.
            radioBut.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioBut.setTextColor(Color.BLACK);
            radioBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            radioBut.setGravity(Gravity.CENTER);
            radioBut.setText(s);
            // The slot text is kept as the tag, and the click handler copies it into bookTime.
            radioBut.setTag(s);
            radioBut.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    bookTime=v.getTag().toString();
                }
            });
            bookTimeGroup.addView(radioBut);
        }
    }

    /**
     * Trims startDate and parses it as yyyy-MM-dd, which gives midnight of that day. On a parse
     * error the trace is printed and the current moment is returned.
     */
    public Calendar getToday(String startDate){
        String s=StringUtils.trim(startDate);
        Calendar now=Calendar.getInstance();
        if(StringUtils.isNotEmpty(s)){
            try {
                Date d=dFormat.parse(s);
                now.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return now;
    }

}

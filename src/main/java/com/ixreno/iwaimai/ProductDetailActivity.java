/*
 * Shows one product of a shop, fetched from the server, and lets the user pick a taste or size
 * before adding it to the cart. onCreate reads shop, product and member from the intent extras,
 * wires the views and calls getViewData, whose background thread posts to product.do and hands the
 * JSON back on the UI thread to setProduct and setProductControl. setProductControl builds one
 * radio button per option through controlPanel, and each button's click looks its option up again
 * with getProductControl to set childPrudeuctId, note or the shown price. The add-to-order button
 * reads childPrudeuctId, so that shared selection decides whether a cart add happens.
 */
package com.ixreno.iwaimai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.beans.MemberBean;
import com.ixreno.http.HttpClient;
import com.ixreno.http.Response;
import com.ixreno.iwaimai.http.CartHttp;
import com.ixreno.iwaimai.http.SharedPreferencesUtils;
import com.ixreno.util.AsyncImageBitmapLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity{
	private static final String TAG ="ProductDetailActivity"; 
	private Context mContext;
	private HttpClient cilent = new HttpClient();	
	private TextView go_back,prudeuctName,product_detail_price,product_control_Name_detail;
	private ImageView prudeuctDetailImg;
	private Button rudeuctDetailAddOrder,rudeuctDetailBack;
	private RadioGroup controlProductGroup_detail,productTabGroup;
	private LinearLayout productDetailPanel_1,productDetailPanel_2;
	private TextView productRemark;
	private RadioButton myRadioButton1;
	private JSONArray controls;
	/**
	 * childPrudeuctId is the id sent to the cart; -1 means nothing is chosen yet. It becomes
	 * productId when there are no controls, for a combo control or when a taste is picked, and a
	 * size's childId when a size is picked.
	 */
	private int shopid=0, productId =0,childPrudeuctId =-1;
	/**
	 * note carries the picked taste name into the cart add; controlName is the label of the last
	 * taste, size or combo control read, used in the prompt toast.
	 */
	private String controlName="",productUrl="",note="";
	private MemberBean member;
	private int userId;//当前登录用户ID
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.product);
		 mContext = this;
		 Bundle bundle = getIntent().getExtras();
		 member = (MemberBean) bundle.get("member");
		 shopid = bundle.getInt("shopid");
		 productId = bundle.getInt("productId");
		 JSONObject user=SharedPreferencesUtils.getUser(mContext);
		 userId=user.optInt("id",0);
		 go_back=(TextView)this.findViewById(R.id.go_back_product_detail);
		 prudeuctName=(TextView)this.findViewById(R.id.product_name_detail);
		 prudeuctDetailImg =(ImageView)this.findViewById(R.id.product_img_detail);
		 product_detail_price =(TextView)this.findViewById(R.id.product_detail_price);
		 product_control_Name_detail=(TextView)this.findViewById(R.id.product_control_Name_detail);
		 rudeuctDetailAddOrder=(Button)this.findViewById(R.id.rudeuctDetailAddOrder);
		 rudeuctDetailBack=(Button)this.findViewById(R.id.rudeuctDetailBack);
		 controlProductGroup_detail=(RadioGroup)this.findViewById(R.id.controlProductGroup_detail);
		 productTabGroup=(RadioGroup)this.findViewById(R.id.productTabGroup);
		 productDetailPanel_1=(LinearLayout)this.findViewById(R.id.productDetailPanel_1);
		 productDetailPanel_2=(LinearLayout)this.findViewById(R.id.productDetailPanel_2);
		 productRemark =(TextView)this.findViewById(R.id.productRemark);
		 myRadioButton1=(RadioButton)this.findViewById(R.id.myRadioButton1);
		 // The first tab is checked before the listener is registered, so this check does not run
		 // mChangeTabGroup and the starting panel visibility comes from the layout.
		 myRadioButton1.setChecked(true);
		 productTabGroup.setOnCheckedChangeListener(mChangeTabGroup); 
		 // The response arrives later on the UI thread; until then childPrudeuctId stays -1 and
		 // add-order only shows the prompt.
		 getViewData();
		 // Both back controls defer to the enclosing BaseActivityGroup, so this activity has to be
		 // hosted as a child of one.
		 go_back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				((BaseActivityGroup) getParent()).back();
			}});
		 
		 rudeuctDetailBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				((BaseActivityGroup) getParent()).back();
			}
		});
		 
		 rudeuctDetailAddOrder.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (childPrudeuctId == -1) {
					Toast.makeText(mContext, "请选择"+controlName, Toast.LENGTH_SHORT).show();
				} else {
					// A value of 0 or less, such as a size whose childId is absent and so reads as
					// 0, marks the choice as not orderable.
					if (childPrudeuctId > 0) {
						CartHttp.add(mContext,userId,shopid, childPrudeuctId, productUrl, member, note, 0,1);	
						//更改总的购物车金额
						IwaimaiActivity mIwaimaiActivity = (IwaimaiActivity) ((Activity) (mContext)).getParent().getParent();
						// The activity two levels up, cast to IwaimaiActivity, recomputes the cart
						// total after the add, so this page has to sit inside a group inside
						// IwaimaiActivity.
						mIwaimaiActivity.setTotalAmount();
					} else {
						Toast.makeText(mContext, "应产品暂不能下单", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		
	}
	@Override
	protected void onResume(){
		super.onResume();
		//记录页面访问日志
		
		JSONObject user=SharedPreferencesUtils.getUser(mContext);
		// The user is read again here instead of using the userId field; with no stored user
		// nothing is logged, and a log entry is sent only for an id above 0.
		if (user==null) {
			return;
		}
		int userId=user.optInt("id",0);
		if (userId > 0) {
			CartHttp.AddMobileLog(mContext,userId,"产品内页");
		}
	}
	public void getViewData() {
		// params is final so the background thread can read it.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("__method", "ProductControlsMobile");
		params.put("shopid", String.valueOf(shopid));
		params.put("id", String.valueOf(productId));
		new Thread(new Runnable() {
			public void run() {
				// The post runs off the UI thread; every view change and field write happens
				// inside runOnUiThread so they stay on the main thread.
				final Response rep = new Response(
						cilent.post(getString(R.string.server_url) + "/product.do",params));
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = "";
						// Any status other than 200 leaves the screen unfilled; a 200 whose body
						// does not parse as an object gives a different message.
						if (rep.getStatusCode() != 200) {
							msg = "网络故障,登录失败";
						} else {
							JSONObject product_json = rep.asJSONObject();			
							if (product_json == null) {
								msg = "未能取到内容";
							} else {
								// controls is kept in the field before the buttons are built
								// because each button's click later searches it through
								// getProductControl.
								controls = product_json.optJSONArray("control");
								setProduct(product_json);
								setProductControl(controls);
								// With no control array, or one of length 0, the product itself is
								// orderable, so its own id becomes the cart id.
								if (controls == null || controls.length() <= 0) {
									childPrudeuctId = productId;
								}
							}
						}
						if (!msg.equals("")) {
							Toast.makeText(getApplicationContext(),msg , Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	public void setProduct (JSONObject product) {
		if (product !=null) {
			prudeuctName.setText(product.optString("name"));
			// view_price is the first price shown; a size click may later replace it.
			product_detail_price.setText("￥"+product.optString("view_price"));
			productUrl = product.optString("productUrl");
			// 图片在后台下载,下载完成后在UI线程显示
			new AsyncImageBitmapLoader().loadDrawable(productUrl, new AsyncImageBitmapLoader.ImageCallback() {
				public void imageLoaded(Bitmap bitmp, String imageUrl) {
					if (bitmp != null) {
						prudeuctDetailImg.setImageBitmap(bitmp);
					}
				}
			});
			// remark is rendered as HTML markup.
			productRemark.setText(Html.fromHtml(product.optString("remark")));
			
		}
		
	}
	public void setProductControl (JSONArray controls) {
		if (controls == null ||( controls !=null && controls.length()==0)) {
			product_control_Name_detail.setVisibility(View.INVISIBLE);
			return;
		}
		// Every control appends its buttons to the same RadioGroup, and the label and controlName
		// end up from the last taste or size control in the array; a type other than 1, 2 or 3
		// adds nothing.
		for (int k=0; k< controls.length(); k++) {
			int type = 0;
			JSONObject control = controls.optJSONObject(k);
			if (control !=null) {
				type = control.optInt("type", 0);
				if (type == 1) {//口味
					JSONArray tastes = control.optJSONArray("tastes");
					if (tastes !=null) {
						for (int i=0; i<tastes.length(); i++) {
							JSONObject ob = tastes.optJSONObject(i);
							controlPanel(i, ob,type);
						}
					}
					product_control_Name_detail.setText(control.optString("taste_name")+"：");
					controlName = control.optString("taste_name");//口味 或 尺寸
				
				} else if (type ==2 ) { //尺寸
					JSONArray sizes = control.optJSONArray("size");
					if (sizes != null) {
						for (int i=0; i<sizes.length(); i++) {
							JSONObject ob = sizes.optJSONObject(i);
							controlPanel(i, ob,type);
							
						}
					}
					product_control_Name_detail.setText(control.optString("size_name")+"：");
					controlName = control.optString("size_name");//口味 或 尺寸
					
				} else if (type == 3) {//组合
					//组合产品不进行步骤交互处理
					product_control_Name_detail.setVisibility(View.INVISIBLE);
					controlName = control.optString("discount_name");
					// Combo products get no option buttons and are orderable at once with their
					// own id.
					childPrudeuctId = productId;
				}
			}
		}
	}
	
	/**
	 * Returns option idx of the first control whose type matches controlType, or null when
	 * controls is unset or holds no such control; controlType 3 never matches.
	 */
	public JSONObject getProductControl(int idx, int controlType) {
		if (controls !=null) {
			for (int k=0; k< controls.length(); k++) {
				int type = 0;
				JSONObject control = controls.optJSONObject(k);
				if (control !=null) {
					type = control.optInt("type", 0);
					if (type == 1 && controlType == 1) {//口味
						JSONArray tastes = control.optJSONArray("tastes");
						if (tastes != null) {
							// idx is a loop index from setProductControl, so it is below the array
							// length. Only the first control of the button's type is searched; later
							// controls of that type are never reached.
							if (idx <= tastes.length()) {
								// optJSONObject yields null when the slot is absent or not an
								// object, and the click handler then changes nothing.
								return tastes.optJSONObject(idx);
							}
						}
					} else if (type ==2 && controlType == 2) { //尺寸
						JSONArray sizes = control.optJSONArray("size");
						if (sizes != null) {
							if (idx <= sizes.length()) {
								return sizes.optJSONObject(idx);
							}							
						}						
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds one styled radio button for option ob and adds it to controlProductGroup_detail; a
	 * null ob adds no button, while idx still comes from the caller's loop so it stays the array
	 * position.
	 */
	public void controlPanel (final int idx, JSONObject ob, final int type) {
		if (ob != null) {
			String radioButText = "";
			Log.v(TAG,">>>idx:"+idx);
			if (type == 1) {
				radioButText = ob.optString("tname");
			} else if (type == 2) {
				radioButText = ob.optString("childName");
			} else if (type == 3) {
				radioButText = ob.optString("discount_name");
			}
			
			RadioButton radioBut = new RadioButton(this);
			radioBut.setBackgroundResource(R.drawable.productlist_control_panel);
			// A transparent button drawable hides the default radio circle, leaving the background
			// resource as the only visual.
			radioBut.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));			
			radioBut.setTextColor(android.graphics.Color.BLACK);
			radioBut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			radioBut.setGravity(Gravity.CENTER);
			radioBut.setText(radioButText);
			radioBut.setTag(idx);			
			
			radioBut.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The option is read again from controls at click time rather than from the ob
					// passed in.
					JSONObject childJson = getProductControl(idx, type);
					if (childJson !=null) {
						// A taste keeps the base product id and only records its name as note.
						if (type == 1) {
							childPrudeuctId = productId;
							note = childJson.optString("tname");
						} else if (type == 2) {
							String detail_price = "￥" + childJson.optString("price");
							// When is_direct is 1 the discount price is shown instead; e.g. price
							// "20", discountPrice "16", is_direct 1 gives "￥16". An absent childId
							// reads as 0, which add-order refuses.
							if (childJson.optInt("is_direct", 0) == 1) {
								detail_price = "￥" + childJson.optString("discountPrice");
							}
							childPrudeuctId = childJson.optInt("childId");
							product_detail_price.setText(detail_price);
						}
					}
				}
			});
			controlProductGroup_detail.addView(radioBut);
		}
		
	}
	
	 /**
	  * Switches between the two detail panels by the checked tab's tag; tag "1" shows panel 1, "2"
	  * shows panel 2, any other tag changes nothing. Option buttons live in a different group, so
	  * their Integer tags never reach here.
	  */
	 private OnCheckedChangeListener mChangeTabGroup = new OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(RadioGroup group, final int checkedId) {
		        	RadioButton btnCheck = (RadioButton) findViewById(checkedId);
		        	// The tag is cast to String, so the tab buttons have to carry string tags.
		        	String btnTag = (String) btnCheck.getTag();
		        	Log.v(TAG, ">>>onCheckedChanged:"+checkedId+"  btnTag="+btnTag);
		            if (btnTag.equalsIgnoreCase("1")) {
		            	productDetailPanel_1.setVisibility(View.VISIBLE);
		            	productDetailPanel_2.setVisibility(View.GONE);
		            } else if (btnTag.equalsIgnoreCase("2")) {
		            	productDetailPanel_1.setVisibility(View.GONE);
		            	productDetailPanel_2.setVisibility(View.VISIBLE);
		            }
		        }
    };
}

/*
 * Shows a filterable goods list. On creation it records one location fix and fetches the user's
 * profile, then reads the goods category from the intent, falling back to StringUtils statics, and
 * hands it to BigGoodsListView. A background thread fetches the category's publish types and posts
 * them to mhandler, which builds a row of type labels on the main thread. The distance, time and
 * hot tabs, the type labels and the keyword field all lead to setCondition or getGoodList. The
 * selected tab is remembered only as a non-null view tag, and getGoodList reads that tag to choose
 * the sort type passed with the shared type, distance and sort fields.
 */
package com.garleto.near.app.activity.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.md.near.m.bean.UserBean;
import cc.md.near.m.util.PingRequest;
import cc.md.near.m.util.UserInfo;

import com.ahd.baidu.loc.BaiduCallback;
import com.ahd.baidu.loc.BaiduListener;
import com.baidu.location.BDLocation;
import com.garleto.near.app.activity.publish.PublishActivity;
import com.garleto.near.app.entity.PublishTypeEntity;
import com.garleto.near.app.entity.UserEntity;
import com.garleto.near.app.model.PublishTypeModel;
import com.garleto.near.app.model.UserInfoModel;
import com.garleto.near.app.view.goods.BigGoodsListView;
import com.garleto.near.utils.StringUtils;
import com.garleto.near.utils.Utils;
import com.mlj.framework.activity.BaseActivity;
import com.mlj.framework.data.parser.IParser;
import com.mlj.framework.net.ITaskContext;
import com.mlj.framework.net.http.Callback;
import com.mlj.framework.net.http.Entity;
import com.mlj.framework.utils.OSUtils;
import com.mlj.framework.widget.base.MEditText;
import com.mlj.framework.widget.base.MImageView;
import com.mlj.framework.widget.base.MLinearLayout;
import com.mlj.framework.widget.base.MRelativeLayout;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

import zline.lane.LaneBase;
import zline.lane.LaneHttp.HttpCallback;
import zline.lane.LaneInst;

@SuppressLint("CutPasteId")
public class BigGoodsListActivity extends BaseActivity {
	
	/**
	 * The callback stores the first fix, then stops the service and clears this field, so only one
	 * fix is recorded.
	 */
	BaiduListener baidu;
	private int mGoodType;
	private String mGoodItem;
	private String opentxt;
	private int mid;
	private long mGoodId;
	private MImageView btnLeft;
	private MImageView btnSearch;
	private Button btnFilter;
	
	private MTextView tvDistance;	// 距离
	private MTextView tvTime;		// 时间
	private MTextView tvHot;		// 热度
	
	/**
	 * Sort selector passed to the list view; the popup's three sort labels map to 1, 2 and 3, and
	 * it starts at 1, the time sort.
	 */
	private int timeItem1 = 1;
	
	private MEditText tvKeyword;
	
	private MLinearLayout type;
	private BigGoodsListView lstGood;
	
	private PopupWindow mPopWin;
	
	private MRelativeLayout llcondition;
	
	// 类型
	private String typeItem1 = "全部类型";
	
	// 距离范围
	private String distanceItem1 = "50";
	
	private Button btnpublish;
	
	private LaneBase laneBase;
	private MLinearLayout searchlayout ;
	ArrayList<PublishTypeEntity> typeList ;
	PublishTypeModel listModel ;
	private LinearLayout layout;
	private HorizontalScrollView hscrollview;
	private ListView rootList;
	/**
	 * Type labels; holds a single default entry until mhandler replaces it with the fetched names.
	 */
	private String[] item = new String[]{"全部类型"};
	private ArrayList<HashMap<String,Object>> itemList;
	/**
	 * Option rows indexed by showPopupWindow's tp: row 1 holds distance labels whose suffix is cut
	 * down to a number, and row 2 holds the three sort labels.
	 */
	private String[][] firstItem = new String[][]{
			{"类型1","类型2"},
			{"50公里内","1公里内","2公里内","5公里内","10公里内","100公里内","200公里内","5000公里内"} ,
			{"按时间排序","按评价排序","按热度排序"}};
	boolean isadd = false ;
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Rebuilds item from the typeList filled by loadPublishTypes's worker thread, then
				// wraps each name in a map under "name".
				item = new String [typeList.size()] ;
				for (int i = 0; i < typeList.size(); i++) {
					item[i] = typeList.get(i).name ;
				}
				itemList = new ArrayList<HashMap<String,Object>>();
				for (int i = 0, count = item.length; i < count; i++) {
					HashMap<String, Object> items = new HashMap<String, Object>();
					// item was just sized to typeList, which loadPublishTypes only reports as
					// non-empty, so this loop always takes the first branch.
					if(item != null && item.length > 0){
						items.put("name", item[i]);
					}else {
						Toast.makeText(BigGoodsListActivity.this, "未取得类型", Toast.LENGTH_SHORT).show();
						return ;
					}
					itemList.add(items);
				}	

				LinearLayout hparent = new LinearLayout(BigGoodsListActivity.this);
				LayoutParams linearLp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				for (int i = 0; i < itemList.size(); i++) {
					layout = (LinearLayout) LayoutInflater.from(
							BigGoodsListActivity.this)
							.inflate(R.layout.horizontal_text, null);
					final MTextView typeTitle = (MTextView) layout
							.findViewById(R.id.typeTtile);
					typeTitle.setText(itemList.get(i).get("name").toString());
					typeTitle.setTextColor(Color.WHITE);
					final String item1 = itemList.get(i).get("name").toString();
					typeTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Choosing a type also reloads the list through setCondition(1), which
							// highlights the time tab.
							typeItem1 = item1;
							setCondition(1);
						}
					});
					// Labels share the scroller width evenly (the scroller fills its viewport); for
					// example a 720 px scroller and 4 types gives each label 180 px.
					LayoutParams linearLp1 = new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1);
					hparent.addView(layout, linearLp1);
				}
				hparent.setGravity(Gravity.CENTER);
				// The row is built once per message and replaces the scroller's child.
				hscrollview.removeAllViews();
				hscrollview.addView(hparent, linearLp);
				break;
			default:
				break;
			}
		};
	};
	
	private String openurl ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biggoodslist);

		// Each fix is stored in UserInfo as latitude and longitude.
		baidu = new BaiduListener(this, new BaiduCallback() {
			@Override
			public void callback(BDLocation bdLocation) {
				UserInfo.setAutoLocation(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				baidu.stopLocService();
				baidu = null;
			}
		});

		// Runs before the layout views are bound; both profile requests are asynchronous and do
		// not block creation.
		getMyInfo();
		if (isadd) load();
	}

	@Override
	protected void onDestroy() {
		if (baidu != null)
			baidu.stopLocService();
		super.onDestroy();
	}

	/**
	 * Sends two independent profile requests: one keyed by the Wi-Fi MAC address that saves a
	 * UserBean to FinalDb, and one through UserInfoModel that updates the shared UserEntity.
	 */
	private void getMyInfo() {
		laneBase = new LaneInst(this);
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		laneBase
				.httpGet(PingRequest.con("info&mac=" + info.getMacAddress(),
						"info"), false, new HttpCallback() {

					@Override
					public void callback(String response, boolean progress) {
						try {
							UserBean userBean = laneBase.httpFormat(response,
									UserBean.class);
							// A parse failure or null bean leaves the database untouched;
							// exceptions are swallowed.
							if (userBean != null) {
								FinalDb db = FinalDb.create(
										BigGoodsListActivity.this);
								db.save(userBean);
							}
						} catch (Exception e) {
						}
					}
				});
		// Passes this activity as the task context only when it implements ITaskContext.
		UserInfoModel mModel = new UserInfoModel(
				this instanceof ITaskContext ? this : null);
		mModel.getMyInfo(new Callback<UserEntity>() {

			@Override
			public void onFinish(Entity<UserEntity> entity) {

				try {
					IParser<UserEntity> parser = entity.getParser();

					if (parser.getIsOk()) {
						UserEntity userentity = entity.getParsedData();
						if (userentity != null) {
							// Copies the server data into the UserEntity singleton before
							// persisting it, so other screens see the new profile.
							UserEntity.get().clone(userentity);
							UserEntity.get().save();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(Entity<UserEntity> entity) {
			}
		});
	}

	/**
	 * Reads the category, its id and the opentxt string from the intent.
	 */
	@Override
	protected void onQueryArguments(Intent intent) {
		
		super.onQueryArguments(intent);

		mGoodType = intent.getIntExtra("goods_type", 0);
		
		mGoodItem = intent.getStringExtra("goods_item");
		mid = intent.getIntExtra("goods_id", 0);
		openurl = intent.getStringExtra("opentxt");
		opentxt = intent.getStringExtra("opentxt");
		// Types 1 and 2 need a positive goods_id; zero or negative closes the screen.
		if (mGoodType == 1 || mGoodType == 2) {
			mGoodId = intent.getLongExtra("goods_id", mid);
			
			if(mGoodId <= 0)
			{
			finish();
			}
		}
		
		// With no goods_item in the intent, every category value is taken from the StringUtils
		// statics instead.
		if(mGoodItem == null || mGoodItem.equals("")){
			
			isadd=true;
			
			mGoodType=StringUtils.mGoodType;
			mGoodItem=StringUtils.mGoodItem;
			mid=StringUtils.mid;
			openurl=StringUtils.opentxt;
			opentxt = StringUtils.opentxt;
			isparent=false;
		}
		
		laneBase = new LaneInst(this);
	}
	
 
	private void load() {
		laneBase.httpGet(PingRequest.con("more&type=item", "more"), true,
				new HttpCallback() {

					@Override
					public void callback(String response, boolean progress) {
						if (response != null && !response.equals("")) {
							String json = URLDecoder.decode(response
									.replace("[", "").replace("]", ""));
							json = json.replace("[", "").replace("]", "")
									.trim();
							System.out.println("response:" + json);
							try {
								JSONObject obj = new JSONObject(json);
								if (obj != null) {

									String[] detailStrs = URLDecoder.decode(
											obj.getString("details")).split(
											"\\,");
									if (detailStrs.length > 1) {
										mGoodItem = detailStrs[0];
										opentxt = detailStrs[1];
									} else {
										mGoodItem = detailStrs[0];
										opentxt = "";
									}
									lstGood.setParam(mGoodType, mGoodItem,
											mGoodId, typeItem1, distanceItem1,
											timeItem1, openurl, opentxt);

									loadPublishTypes();
									getGoodList();

									MRelativeLayout rootLayout = (MRelativeLayout) findViewById(R.id.all);
									if (opentxt != null && !opentxt.equals("")) {
										setHide(rootLayout, opentxt);
									}
								}
							} catch (Exception e) {
								ShowToast("请求失败！");
							}
						} else {
							ShowToast("请求失败！");
						}
					}
				});
	}

	public void ShowToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds views and gives the list its starting filters, using the values already read from the
	 * intent.
	 */
	@Override
	protected void onFindView() {
		super.onFindView();

		btnLeft = (MImageView) findViewById(R.id.btnleft);
		tvKeyword = (MEditText) findViewById(R.id.tvkeyword);
		btnSearch = (MImageView) findViewById(R.id.btnsearch);
		btnFilter = (Button) findViewById(R.id.btnright);
		tvDistance = (MTextView) findViewById(R.id.tvdistance);
		tvTime = (MTextView) findViewById(R.id.tvtime);
		tvHot = (MTextView) findViewById(R.id.tvhot);
		type = (MLinearLayout) findViewById(R.id.type);
		lstGood = (BigGoodsListView) findViewById(R.id.lstgood);

		llcondition = (MRelativeLayout) findViewById(R.id.all);
		hscrollview = (HorizontalScrollView) findViewById(R.id.hscrollview);
		// 设置页面初始化条件
		lstGood.setParam(mGoodType, mGoodItem, mGoodId, typeItem1,distanceItem1, timeItem1, openurl, opentxt);

		searchlayout = (MLinearLayout) findViewById(R.id.searchlayout);

		MRelativeLayout rootLayout = (MRelativeLayout) findViewById(R.id.all);

		// openurl names views to hide; see setHide.
		if (openurl != null && !openurl.equals("")) {
			setHide(rootLayout, openurl);
		}

		btnpublish = (Button) findViewById(R.id.btnpublish);
		// Opens the publish screen with the current category name, id and opentxt values.
		btnpublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(BigGoodsListActivity.this,
						PublishActivity.class).putExtra("name", mGoodItem)
						.putExtra("id", mid).putExtra("type", openurl)
						.putExtra("opentxt", opentxt));
			}
		});

		// 获取类型列表
		loadPublishTypes();
	}

	/**
	 * Walks the view tree recursively and, at every leaf view, hides each view whose R.id field
	 * name appears in opentxt. For example, "tvhot|btnpublish" hides those two views. Names with
	 * no matching field are skipped by the catch block.
	 */
	private void setHide(ViewGroup parent, String opentxt) {

		// Only the lowercase encoded form "%7c" is turned into the "|" separator.
		opentxt = opentxt.replaceAll("%7c", "|");
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof ViewGroup) {
				setHide((ViewGroup) v, opentxt);
			} else {

				String[] opentypes = opentxt.split("\\|");
				if (opentypes.length > 0) {
					for (int x = 0; x < opentypes.length; x++) {
						try {
							// 按名称查找 R.id 中的控件并隐藏
							Field field = R.id.class.getField(opentypes[x]);
							// R.id fields are static, so the instance passed to getInt is not used
							// for the lookup.
							int viewId = field.getInt(new R.id());
							findViewById(viewId).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 110 with RESULT_OK switches the parent group to tab03. Any other result for
		// 110 falls through to default and reaches super.
		switch (requestCode) {
		case 110:

			if (resultCode == RESULT_OK) {
				// 返回结果都归到主页面来记录
				if (getParent() == null) {
					// opened on its own (from the home, for 109): the opener moves on
					setResult(RESULT_OK);
					finish();
				} else {
					getParent().findViewById(R.id.tab03).performClick();
				}
				break;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		// The left button swaps the type bar for the search bar.
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type.setVisibility(View.GONE);
				searchlayout.setVisibility(View.VISIBLE);
				btnLeft.setVisibility(View.GONE);
			}
		});
		tvKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty search shows a toast and consumes the action. A non-empty search
				// reloads and returns false. Every other action is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(tvKeyword.getText().toString())) {
						showToastMessage("请输入要搜索的关键字");
					} else {
						getGoodList();
						return false;
					}
				}
				return true;
			}
		});
		
		tvKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
	
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The list reloads after each edit that leaves text, so typing issues one request
				// per change.
				if (!TextUtils.isEmpty(tvKeyword.getText().toString())) {
					getGoodList();
				}
			
			}
		});
				
				
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Clearing the text first fires afterTextChanged with empty text, which does not
				// reload, and then the type bar is restored.
				tvKeyword.setText("");
				type.setVisibility(View.VISIBLE);
				searchlayout.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
			}
		});

		btnFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(tvKeyword.getText().toString())) {
					showToastMessage("请输入要搜索的关键字");
				} else {
					getGoodList();
				}
			}
		});
		// The tabs map to setCondition indices: distance 0, time 1, hot 2.
		tvDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(0);
			}
		});
		tvTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(1);
			}
		});
		tvHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(2);
			}
		});

		type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is sized from the condition bar's current measured width and height.
				showPopupWindow(llcondition.getWidth(), llcondition.getHeight(),
						0);
			}
		});
		
	}

	/**
	 * Exactly one tab is styled as selected; 1 selects time, 2 selects hot, and any other value
	 * selects distance. The list is then reloaded.
	 */
	private void setCondition(int index) {
		if (index == 1) {
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, true);
			setConditionStyle(tvHot, false);
		} else if (index == 2) {
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, true);
		} else {
			setConditionStyle(tvDistance, true);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, false);
		}
		getGoodList();
	}

	boolean isparent = true;

	/**
	 * For mid 7, the command string is "publish_type&id=7", passed as both arguments.
	 */
	protected String getUrl() {
		StringBuilder cmd = new StringBuilder();
		cmd.append("publish_type");
		cmd.append("&id=").append(mid);
		return PingRequest.con_str(cmd.toString(), cmd.toString());
	}

	/**
	 * The network fetch runs off the main thread; only the handler message brings the result back
	 * to the UI.
	 */
	private void loadPublishTypes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				typeList = Utils.getList(getUrl());
				if (typeList != null && typeList.size() > 0) {
					mhandler.sendEmptyMessage(0);
				} else {
					mhandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void setConditionStyle(MTextView tvCondition, boolean checked) {
		// The top padding is captured before the background changes, because a background drawable
		// can replace padding; it is then reapplied, with no horizontal padding.
		int padding = tvCondition.getPaddingTop();
		// 设置筛选条件的样式
		if (checked) {
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_select);
			tvCondition.setTextColor(getResources().getColor(
					R.color.goodlist_condition_sel_fg));
			// 记录上一次已经选择的项
			tvCondition.setTag(true);
			// 设置边界
			tvCondition.setPadding(0, padding, 0, padding);
		} else {
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_unselect);
			tvCondition.setTextColor(getResources().getColor(
					R.color.goodlist_condition_unsel_fg));
			tvCondition.setTag(null);
			// 设置边界
			tvCondition.setPadding(0, padding, 0, padding);
		}
	}

	/**
	 * Hides the keyboard and asks the list view to reload with the keyword and all shared filter
	 * fields.
	 */
	private void getGoodList() {

		OSUtils.hideSoftInput(this);

		String keyword = tvKeyword.getText().toString();
		// The first tagged tab wins in the order distance, time, hot; with no tab tagged, the type
		// stays 0, as for distance.
		int type = 0;
		if (tvDistance.getTag() != null) {
			type = 0;
		} else if (tvTime.getTag() != null) {
			type = 1;
		} else if (tvHot.getTag() != null) {
			type = 2;
		}

		lstGood.getGoodList(mGoodItem, openurl, type, keyword, typeItem1,
				distanceItem1, timeItem1, opentxt);
	}

	/**
	 * tp picks the option source: 0 uses the fetched type names, and other values use firstItem
	 * rows. category is set only for 0, so it anchors the popup only in that case.
	 */
	private void showPopupWindow(int width, int height, final int tp) {
		MLinearLayout category = null;
		switch (tp) {
		case 0:
			category = type;
			break;
		default:
			break;
		}
		itemList = new ArrayList<HashMap<String,Object>>();
		// The loop bound comes from the same array that supplies the names, so an index never
		// overruns.
		for(int i=0,count=(tp==0?item:firstItem[tp]).length;i<count;i++){  
	    	HashMap<String,Object> items=new HashMap<String,Object>();
	        if(tp==0){
	        	if(item != null && item.length > 0){
	        		items.put("name",item[i]);
	        	}else {
	        		Toast.makeText(BigGoodsListActivity.this, "未取得类型", Toast.LENGTH_SHORT).show();
	        		return ;
	        	}
	        }else{
	        	items.put("name",firstItem[tp][i]);
	        }
	        itemList.add(items);
		}
		 
		for (int i = 0; i < itemList.size(); i++) {
			layout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.horizontal_text, null);
			final MTextView typeTitle = (MTextView) layout
					.findViewById(R.id.typeTtile);
			typeTitle.setText(itemList.get(i).get("name").toString());
			final String item1= itemList.get(i).get("name").toString();
			typeTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopWin != null) {
						mPopWin.dismiss();
					}
					switch (tp) {
					case 0:
						typeItem1 = item1;
						break;
					case 1:
						// Strips the suffix from the first "公里"; for example "10公里内" becomes "10".
						distanceItem1 = item1.substring(0, item1.lastIndexOf("公里"));// 去后缀公里内
						break;

					case 2:
						// Labels not among the three known sort labels leave timeItem1 unchanged.
						if (item1.equals("按时间排序")) {

							timeItem1 = 1;
						} else if (item1.equals("按评价排序")) {

							timeItem1 = 2;
						} else if (item1.equals("按热度排序")) {

							timeItem1 = 3;
						}
						break;
					default:
						break;
					}
					// tp 0 maps to setCondition(1), tp 1 to 2 and tp 2 to 3; 3 falls to the else
					// branch and selects the distance tab.
					setCondition(tp + 1);
				}
			});
		}
		// The popup shows the last inflated layout, is focusable and is two thirds of the given
		// height; for example 600 px gives 400 px.
		mPopWin = new PopupWindow(layout, width, height * 2 / 3, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// Offset 100 px right and 1 px down from the anchor; update applies the background set
		// just before.
		mPopWin.showAsDropDown(category, 100, 1);

		mPopWin.update();
		LinearLayout tan = (LinearLayout) layout.findViewById(R.id.tan);

		// Dismisses the popup when the back key goes down; returns false so the key event is not
		// consumed.
		tan.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (mPopWin != null) {
							mPopWin.dismiss();
						}
						break;
					}
					break;
				}
				return false;
			}
		});
	}
}

/*
 * Shows a searchable, filterable list of forum posts for one category and lets the user open the
 * publish screen. Intent extras read in onQueryArguments fill mGoodType, mGoodItem, mid and
 * openurl, and onFindView needs them when it hands the starting filters to ForumListView. A popup
 * with three lists (type, distance, sort) writes typeItem1, distanceItem1 and timeItem1. Each pick
 * calls setCondition, which restyles the three condition tabs and reloads through getGoodList. A
 * background thread loads the type names and passes them through mhandler to the main thread,
 * which replaces the type entries the popup shows.
 */
package com.garleto.near.app.activity.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cc.md.near.m.adapter.CategoryListAdapter;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.activity.publish.PublistLunTanActivity;
import com.garleto.near.app.entity.PublishTypeEntity;
import com.garleto.near.app.model.PublishTypeModel;
import com.garleto.near.app.view.goods.ForumListView;
import com.garleto.near.utils.Utils;
import com.mlj.framework.activity.BaseActivity;
import com.mlj.framework.utils.OSUtils;
import com.mlj.framework.widget.base.MEditText;
import com.mlj.framework.widget.base.MImageView;
import com.mlj.framework.widget.base.MLinearLayout;
import com.mlj.framework.widget.base.MRelativeLayout;
import com.mlj.framework.widget.base.MTextView;
import com.elnelia.app11181.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the current filter state in typeItem1, distanceItem1 and timeItem1, which the popup
 * handlers write and getGoodList reads on every reload.
 */
@SuppressLint("CutPasteId")
public class ForumListActivity extends BaseActivity {

	/** 左边按钮 */
	private MImageView btnLeft;
	/** 关键字搜索 */
	private MEditText tvKeyword;
	/** 搜索按钮 */
	private MImageView btnSearch;
	/** 筛选 */
	private Button btnFilter;
	/**
	 * Type filter label; it starts as the all-types entry and becomes whatever label the user taps
	 * in the type list.
	 */
	private String typeItem1 = "全部类型";
	/**
	 * Distance limit in kilometres as text, taken from the part of the distance label before the
	 * kilometre unit; an empty string means no limit.
	 */
	private String distanceItem1 = "50";
	/**
	 * Sort code set by the sort list: 1 for time, 2 for rating and 3 for popularity.
	 */
	private int timeItem1 = 1;
	/** 距离检索 */
	private MTextView tvDistance;
	/** 时间检索 */
	private MTextView tvTime;
	/** 人气检索 */
	private MTextView tvHot;

	/** 商品列表 */
	private ForumListView lstGood;

	/**商品类型，为1或2时需要有效的ID*/
	private int mGoodType;

	/**品牌名称或者种类名称*/
	private String mGoodItem;

	/**品牌或者种类ID*/
	private long mGoodId;

	/**
	 * Read from the "goods_id" extra as an int; it is used in the type request, in the publish
	 * intent and as the fallback for mGoodId.
	 */
	private int mid;

	private MRelativeLayout llcondition;

	private LinearLayout layout;

	/** 分类选择器 */
	private PopupWindow mPopWin;

	PublishTypeModel listModel;

	private MTextView typeTitle;
	private ListView alltypeList;
	private ListView distanceList;
	private ListView zongheList;
	private MTextView distanceType;
	private MTextView timeType;
	private ArrayList<HashMap<String, Object>> itemList;
	private ArrayList<HashMap<String, Object>> itemList2;
	private ArrayList<HashMap<String, Object>> itemList3;
	/**
	 * Type labels shown in the popup. The single default entry keeps the popup usable until the
	 * background load replaces this array.
	 */
	private String[] item = { "全部类型"};
	/**
	 * Only rows 1 (distances) and 2 (sort orders) are read when the popup is built.
	 */
	private String[][] firstItem = { { "类型1", "类型2"}, { "50公里内", "1公里内", "2公里内",
			"5公里内", "10公里内", "100公里内","200公里内", "5000公里内" },
			{ "按时间排序", "按评价排序", "按热度排序" } };

	/**
	 * Names of R.id fields to hide, separated by "|" or "%7c"; the value is also forwarded to the
	 * publish screen as "type".
	 */
	private String openurl;

	private String opentxt;

	private Button btnpublish;

	MLinearLayout searchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forumlist);
	}

	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		mGoodType = intent.getIntExtra("goods_type", 0);
		mGoodItem = intent.getStringExtra("goods_item");
		mid=intent.getIntExtra("goods_id", 0);
		openurl=intent.getStringExtra("opentxt");
		opentxt=intent.getStringExtra("opentxt");
		// finish() only asks the activity to close, so the rest of this method still runs.
		if (TextUtils.isEmpty(mGoodItem)) {
			finish();
		}
		if (mGoodType == 1 || mGoodType == 2) {
			// If the extra was stored as an int, getLongExtra returns the default, so mid becomes
			// the id.
			mGoodId = intent.getLongExtra("goods_id", mid);
			if (mGoodId <= 0) {
				finish();
			}
		}
	}

	@Override
	protected void onFindView() {
		super.onFindView();
		// 找到页面上各控件
		btnLeft = (MImageView) findViewById(R.id.btnleft);
		tvKeyword = (MEditText) findViewById(R.id.tvkeyword);
		btnSearch = (MImageView) findViewById(R.id.btnsearch);
		btnFilter = (Button) findViewById(R.id.btnright);
		tvDistance = (MTextView) findViewById(R.id.tvdistance);
		tvTime = (MTextView) findViewById(R.id.tvtime);
		tvHot = (MTextView) findViewById(R.id.tvhot);
		lstGood = (ForumListView) findViewById(R.id.lstgood);
		// Hands the starting filters to the list: the all-types label, "50" and sort code 1.
		lstGood.setParam(mGoodType, mGoodItem, mGoodId,typeItem1,distanceItem1,timeItem1,openurl,opentxt);
		llcondition = (MRelativeLayout) findViewById(R.id.all);
		typeTitle = (MTextView) findViewById(R.id.typeTtile);
		distanceType = (MTextView) findViewById(R.id.distanceType);
		timeType = (MTextView) findViewById(R.id.timeType);
		searchLayout=(MLinearLayout) findViewById(R.id.llcondition);
		typeTitle.setText(typeItem1);
		// Gives "50公里内", which matches a distance popup entry so that setSelected can highlight
		// it.
		distanceType.setText(distanceItem1+"公里内");
		timeType.setText("按时间排序");
		// Same id as llcondition, so this walks the whole screen.
		MRelativeLayout rootLayout = (MRelativeLayout) findViewById(R.id.all);
		setHide(
				(ViewGroup) rootLayout,openurl);
		btnpublish=(Button) this.findViewById(R.id.btnpublish);
		btnpublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The publish screen receives the category name, the int id and both open extras.
				ForumListActivity.this.startActivity(new Intent(ForumListActivity.this, PublistLunTanActivity.class).putExtra("name", mGoodItem).putExtra("id", mid).putExtra("type", openurl).putExtra("opentxt", opentxt));
			}
		});
		// The type list is loaded last so that typeTitle already exists when the handler writes to
		// it.
		loadPublishTypes();
	}

	/**
	 * 隐藏名称列在type中（以"|"或"%7c"分隔）的控件
	 */
	private void setHide(ViewGroup vg,String hiddenIds) {
		// "%7c" is the URL-encoded "|", so "btnpublish%7ctvhot" becomes "btnpublish|tvhot" and
		// splits into two names.
		hiddenIds=hiddenIds.replaceAll("%7c", "|");
		for (int i = 0; i < vg.getChildCount(); i++) {

			View v = vg.getChildAt(i);

			// Recursion reaches every leaf, and at each leaf the whole name list is hidden again
			// through activity-wide lookups; repeating a GONE has no further effect.
			if (v instanceof ViewGroup) {
				setHide((ViewGroup) v, hiddenIds);
			} else {
				String[] opentype = hiddenIds.split("\\|");
				if (opentype.length > 0) {
					for (int j = 0; j < opentype.length; j++) {
						try {
							// Reflection turns a name into its R.id constant. An unknown name or a
							// view missing from the screen throws, and the empty catch skips it.
							Field field = R.id.class.getField(opentype[j]);
							// The field is static, so the instance argument is ignored.
							int viewId = field.getInt(new R.id());
							this.findViewById(viewId).setVisibility(View.GONE);
						} catch (Exception e) {

						}

					}
				}
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For request 110 with RESULT_OK, the OK result is passed back and the screen closes. Any
		// other case falls through to default and reaches super.
		switch (requestCode) {
		case 110:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				break;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * w and h come from the root layout's current size; the popup uses the full width and two
	 * thirds of the height.
	 */
	private void showPopupWindow(int w, int h) {
		itemList = new ArrayList<HashMap<String, Object>>();
		itemList2 = new ArrayList<HashMap<String, Object>>();
		// The distance and sort menus each start with an unrestricted entry marked selected. The
		// distance one clears the distance limit; the sort one matches no sort text, so choosing it
		// leaves the current order unchanged.
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "不限距离");
		map2.put("isselected", "selected");
		itemList2.add(map2);
		
		itemList3 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", "综合排序");
		map3.put("isselected", "selected");
		itemList3.add(map3);
		int length = item.length;
		int length2 = firstItem[1].length;
		int length3 = firstItem[2].length;
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (item != null && item.length > 0) {
				map.put("name", item[i]);
			} else {
				Toast.makeText(this, "未取得类型", Toast.LENGTH_SHORT).show();
				return;
			}
			// Every type entry starts marked selected; setSelected below narrows it to the label
			// currently shown.
			map.put("isselected", "selected");
			itemList.add(map);
		}
		for (int i = 0; i < length2; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", firstItem[1][i]);
			map.put("isselected", "");
			itemList2.add(map);
		}
		for (int i = 0; i < length3; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", firstItem[2][i]);
			map.put("isselected", "");
			itemList3.add(map);
		}
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_select, null);
		alltypeList = (ListView) layout.findViewById(R.id.alltypeList);
		distanceList = (ListView) layout.findViewById(R.id.distanceList);
		zongheList = (ListView) layout.findViewById(R.id.zongheList);
		final CategoryListAdapter cla = new CategoryListAdapter(this, itemList);
		alltypeList.setAdapter(cla);
		cla.notifyDataSetChanged();
		// Matching by the shown label keeps the highlight in sync across popup openings, since the
		// lists are rebuilt each time.
		cla.setSelected(typeTitle.getText().toString());
		final CategoryListAdapter cla2 = new CategoryListAdapter(this, itemList2);
		distanceList.setAdapter(cla2);
		cla2.notifyDataSetChanged();
		cla2.setSelected(distanceType.getText().toString());
		final CategoryListAdapter cla3 = new CategoryListAdapter(this, itemList3);
		zongheList.setAdapter(cla3);
		cla3.notifyDataSetChanged();
		cla3.setSelected(timeType.getText().toString());
		// The popup is focusable, so it receives key events such as the back key handled below.
		mPopWin = new PopupWindow(layout, w, h*2/3, true);
		mPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Anchored below the search bar, offset 100 px right and 1 px down.
		mPopWin.showAsDropDown(searchLayout, 100,1);
		mPopWin.update();
		LinearLayout tan = (LinearLayout) layout.findViewById(R.id.tan);
		tan.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopWin != null)
						mPopWin.dismiss();
				}
				// Returns false, so the back key event is not consumed here.
				return false;
			}
		});
		alltypeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWin != null)
					mPopWin.dismiss();
				TextView textview = (TextView) view.findViewById(R.id.name);
				String label = textview.getText().toString().trim();
				typeTitle.setText(label);
				typeItem1 = label;
				cla.setSelected(position);
				// A type pick passes 1, so the time tab becomes the highlighted one.
				setCondition(1);
			}
		});
		distanceList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWin != null)
					mPopWin.dismiss();
				TextView textview = (TextView) view.findViewById(R.id.name);
				String label = textview.getText().toString().trim();
				distanceType.setText(label);
				// "10公里内" gives "10"; "不限距离" has no kilometre unit and gives "".
				if (label.lastIndexOf("公里") >= 0) {
					distanceItem1 = label.substring(0, label.lastIndexOf("公里"));
				} else {
					distanceItem1 = "";
				}
				cla2.setSelected(position);
				setCondition(2);
			}
		});
		zongheList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWin != null)
					mPopWin.dismiss();
				TextView textview = (TextView) view.findViewById(R.id.name);
				String label = textview.getText().toString().trim();
				timeType.setText(label);
				// "综合排序" matches none of these labels, so timeItem1 keeps its previous value.
				if (label.equals("按时间排序")) {
					timeItem1 = 1;
				} else if (label.equals("按评价排序")) {
					timeItem1 = 2;
				} else if (label.equals("按热度排序")) {
					timeItem1 = 3;
				}
				cla3.setSelected(position);
				// 3 reaches the else branch of setCondition, which highlights the distance tab.
				setCondition(3);
			}
		});

	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// 事件监听
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the layout's size at click time; before layout both sizes are 0.
				showPopupWindow(llcondition.getWidth(), llcondition.getHeight());
			}
		});
		// 键盘上的搜索键
		tvKeyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty search shows a hint and consumes the action. A non-empty search reloads
				// and returns false. Other editor actions are consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(tvKeyword.getText().toString())) {
						showToastMessage("请输入要搜索的关键字");
						return true;
					} else {
						getGoodList();
					}
					return false;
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
				// Every non-empty edit reloads, so typing runs one query per change; clearing the
				// field does not reload.
				if (!TextUtils.isEmpty(tvKeyword.getText().toString())) {
					getGoodList();
				}
			}
		});
		// 搜索按钮：清空关键字
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, but the empty text causes no reload.
				tvKeyword.setText("");
			}
		});
		// 筛选按钮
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

		// 距离检索
		tvDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(0);
			}
		});
		// 时间检索
		tvTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(1);
			}
		});
		// 人气检索
		tvHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(2);
			}
		});
	}

	/**
	 * 设置检索条件并重新检索
	 */
	private void setCondition(int conditionType) {
		// 1 highlights time and 2 highlights popularity; any other value, including 0 and 3,
		// highlights distance.
		if (conditionType == 1) {
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, true);
			setConditionStyle(tvHot, false);
		} else if (conditionType == 2) {
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, true);
		} else {
			setConditionStyle(tvDistance, true);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, false);
		}
		// The reload reads the tags just set by setConditionStyle.
		getGoodList();
	}

	/**
	 * Written by the loader thread and then read on the main thread by mhandler.
	 */
	ArrayList<PublishTypeEntity> typeList;

	@SuppressLint("HandlerLeak")
	private Handler mhandler=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Rebuilds the popup labels from the loaded entries in the same order and shows
				// the first name as the type title.
				item = new String[typeList.size()];
				for (int i = 0; i < typeList.size(); i++) {
					item[i] = typeList.get(i).name;
				}
				typeTitle.setText(item[0]);
				break;

			// Message 1 (an empty or null load) is ignored, so the default labels stay.
			default:
				break;
			}

		};
	};

	protected String getUrl() {
		StringBuilder param=new StringBuilder();
		// For mid 7 the string is "publish_type&id=7"; con_str receives it as both arguments.
		param.append("publish_type").append("&id=").append(mid);
		return PingRequest.con_str(param.toString(),param.toString());
	}

	private void loadPublishTypes() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs the network request off the main thread and leaves all view updates to the
				// handler.
				typeList = Utils.getList(getUrl());
				if (typeList != null && typeList.size() > 0) {
					mhandler.sendEmptyMessage(0);
				} else {
					mhandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 设置检索条件的样式
	 * 
	 * @param tvCondition
	 *            ：需要设置的TextView
	 * @param isSelected
	 *            ：是否是选中状态
	 */
	private void setConditionStyle(MTextView tvCondition, boolean isSelected) {
		// The top padding is saved first and reapplied with zero side padding after the background
		// change.
		int nPadding = tvCondition.getPaddingTop();
		if (isSelected) {
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_select);
			tvCondition.setTextColor(getResources().getColor(
					R.color.goodlist_condition_sel_fg));
			// The tag marks the selected tab; getGoodList reads it.
			tvCondition.setTag(true);
			tvCondition.setPadding(0, nPadding, 0, nPadding);
		} else {
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_unselect);
			tvCondition.setTextColor(getResources().getColor(
					R.color.goodlist_condition_unsel_fg));
			tvCondition.setTag(null);
			tvCondition.setPadding(0, nPadding, 0, nPadding);
		}
	}

	/**
	 * 检索商品列表
	 */
	private void getGoodList() {
		OSUtils.hideSoftInput(this);
		String strKeyword = tvKeyword.getText().toString();
		// Checks distance, then time, then popularity. If no tab is tagged, as before the first
		// condition change, the condition is 0.
		int nCondition = 0;
		if (tvDistance.getTag() != null) {
			nCondition = 0;
		} else if (tvTime.getTag() != null) {
			nCondition = 1;
		} else if (tvHot.getTag() != null) {
			nCondition = 2;
		}
		// The keyword may be empty here when the reload comes from setCondition.
		lstGood.getGoodList(nCondition, strKeyword,typeItem1,distanceItem1,timeItem1);
	}
}

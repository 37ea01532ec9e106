/*
 * Shows a searchable list of goods in two views, a list and a grid, filtered by type, distance and
 * sort order. Launch extras fix the goods type, item and id, which are handed to both views once
 * the layout is found. A background thread loads the type names; the handler then swaps them into
 * the type filter. The filter popup, the keyword box and the three condition tabs each update the
 * shared filter fields and then call getGoodList, which passes the same arguments to both views.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.md.near.m.adapter.CategoryListAdapter;
import cc.md.near.m.util.PingRequest;

import com.garleto.near.app.activity.publish.PublishActivity;
import com.garleto.near.app.entity.PublishTypeEntity;
import com.garleto.near.app.model.PublishTypeModel;
import com.garleto.near.app.view.goods.GoodsGridView;
import com.garleto.near.app.view.goods.GoodsListView;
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

@SuppressLint("CutPasteId")
public class GoodsListActivity extends BaseActivity {
	private MImageView btnLeft, btnSearch;
	private MEditText tvKeyword;
	private Button btnFilter;
	private MRelativeLayout llcondition;
	private MTextView tvDistance, tvTime, tvHot, typeTitle, distanceType,timeType;
    MLinearLayout searchLayout;
	private GoodsListView lstGood;
	private GoodsGridView lstGood1;
	private ListView zongheList, alltypeList, distanceList;

	private int mGoodType;
	private String mGoodItem;
	private long mGoodId;
	private Button btnpublish;
    private String opentxt,openurl;
    
	/**
	 * Filter defaults: type shows the literal first type label, distance is the kilometre number
	 * without its unit ("50" shows as "50公里内"), and sort code 1 means sort by time.
	 */
	private String typeItem1 = "全部类型";
	private String distanceItem1 = "50";
	private int timeItem1 = 1;
	private int mid;
	/**
	 * Type names for the popup's first list; the handler replaces this single default once the
	 * types load.
	 */
	private String[] item = { "全部类型" };
	/**
	 * Rows for the popup's type, distance and sort lists, rebuilt every time the popup opens; each
	 * row maps "name" to its label and "isselected" to "selected" or "".
	 */
	private ArrayList<HashMap<String, Object>> itemList,itemList2,itemList3;
    /**
     * Row 1 holds the distance labels and row 2 the sort labels that showPopupWindow appends to
     * its lists.
     */
    private String[][] firstItem={{"类型1","类型2"}
    	    ,{"50公里内","1公里内","2公里内","5公里内","10公里内","100公里内","200公里内","5000公里内"},{"按时间排序","按评价排序","按热度排序"}};
	private PopupWindow mPopWin;
	private LinearLayout layout;
	
	PublishTypeModel listModel;
	ArrayList<PublishTypeEntity> typeList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodslist);
	}
	
	@Override
	protected void onQueryArguments(Intent intent) {		
		super.onQueryArguments(intent);
		// Runs before onFindView, because the values read here are passed to both goods views
		// there.
		mGoodType = intent.getIntExtra("goods_type", 0);
		mGoodItem = intent.getStringExtra("goods_item");
		mid = intent.getIntExtra("goods_id", 0);
        openurl=intent.getStringExtra("opentxt");
        opentxt=intent.getStringExtra("opentxt");
        // finish() does not return, so the checks below still run when the item is empty.
        if(TextUtils.isEmpty(mGoodItem)){
        	finish();
        }
		// Types 1 and 2 also need a positive "goods_id", put as a long or as the int read into mid
		// above; mid stays 0 when that extra is missing.
		if (mGoodType == 1 || mGoodType == 2) {
			mGoodId = intent.getLongExtra("goods_id", mid);
			if (mGoodId <= 0)
			    finish();
		}
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		btnLeft = (MImageView) findViewById(R.id.btnleft);
		tvKeyword = (MEditText) findViewById(R.id.tvkeyword);
		btnSearch = (MImageView) findViewById(R.id.btnsearch);//点一次清除数据
		btnFilter = (Button) findViewById(R.id.btnright);//搜索
		tvDistance = (MTextView) findViewById(R.id.tvdistance);
		tvTime = (MTextView) findViewById(R.id.tvtime);
		tvHot = (MTextView) findViewById(R.id.tvhot);
		lstGood = (GoodsListView) findViewById(R.id.lstgood);
		// Both views get identical parameters, so the list and the grid always query the same
		// filter.
		lstGood.setParam(mGoodType, mGoodItem, mGoodId, typeItem1, distanceItem1, timeItem1,openurl,opentxt);

		lstGood1 = (GoodsGridView) findViewById(R.id.lstgood1);
		lstGood1.setParam(mGoodType, mGoodItem, mGoodId, typeItem1, distanceItem1, timeItem1,openurl,opentxt);
		
		// Only the grid stays visible; the hidden list is still refreshed by each getGoodList
		// call.
		lstGood.setVisibility(View.GONE);
		llcondition = (MRelativeLayout) findViewById(R.id.all);
		typeTitle = (MTextView) findViewById(R.id.typeTtile);
		distanceType = (MTextView) findViewById(R.id.distanceType);
		timeType = (MTextView) findViewById(R.id.timeType);
	    typeTitle.setText(typeItem1);
	    distanceType.setText(distanceItem1+"公里内");
	    timeType.setText("按时间排序");
	    searchLayout = (MLinearLayout) findViewById(R.id.llcondition);
	    MRelativeLayout rootLayout = (MRelativeLayout) findViewById(R.id.all);
        // The "openurl" extra doubles as the list of view ids to hide.
        this.setHide(rootLayout,openurl);
        btnpublish= (Button) findViewById(R.id.btnpublish);
        // Forwards the item name, the int id and both extras to the publish page.
        btnpublish.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		  startActivity(new Intent(GoodsListActivity.this,PublishActivity.class).putExtra("name",mGoodItem)
        				  .putExtra("id", mid).putExtra("type", openurl).putExtra("opentxt", opentxt));
        	}
        });
        // Runs last, so typeTitle is already bound when the handler writes the first type name
        // into it.
        loadPublishTypes();
	}
	// Hides every view whose R.id name is listed in the "|"-separated string
	private void setHide(ViewGroup parent,String hiddenIds){
		// "%7c" is the lowercase percent-encoded form of "|", so an encoded list splits the same
		// way as a plain one.
		hiddenIds=hiddenIds.replaceAll("%7c","|");
		 for(int i=0;i<parent.getChildCount();i++){
	            View v=parent.getChildAt(i);
	            // Descends into nested groups; every leaf view repeats the whole lookup over all
	            // names.
	            if(v instanceof ViewGroup){
	                this.setHide((ViewGroup) v,hiddenIds);
	            }else {
	                String[] ids=hiddenIds.split("\\|");
	                if(ids.length>0){
	                    for(int x=0;x<ids.length;x++){
	                        Class clz=R.id.class;
	                        Field field=null;
	                        try {
	                            // Resolves each name through reflection on the generated R.id
	                            // class. An unknown name throws NoSuchFieldException; an id not on
	                            // screen gives a NullPointerException. Either way the catch skips
	                            // that name.
	                            field=clz.getField(ids[x]);
	                            int viewId=field.getInt(new R.id());
	                            // Looks the id up in the whole activity, not just under parent, so
	                            // a view can be hidden from any branch.
	                            this.findViewById(viewId).setVisibility(View.GONE);
	                        } catch (Exception e) {
	                            continue;
	                        }
	                    }
	                }
	            }
	        }
	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If request 110 ends without RESULT_OK, control falls through to default, so super still
		// gets the result.
		switch (requestCode) {
			case 110 : {
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
					break;
				}
			}
			default :
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the three filter lists, shows them in a dropdown sized to the condition bar, and
	 * wires each list to update its label and filter field and then reload.
	 */
	private void showPopupWindow(int wid, int height) {

		itemList = new ArrayList<HashMap<String, Object>>();
		itemList2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
	
		// The distance list starts with a "no limit" row, marked selected, before the labels from
		// firstItem[1].
		map2.put("name", "不限距离");
		map2.put("isselected", "selected");
		itemList2.add(map2);
		
		itemList3 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		
		// The sort list starts with an overall-sort row, marked selected, before the labels from
		// firstItem[2].
		map3.put("name", "综合排序");
		map3.put("isselected", "selected");
		itemList3.add(map3);

		int size = item.length;
		int size2 = this.firstItem[1].length;
		int size3 = this.firstItem[2].length;
		for (int i = 0; i < size; i++) {
				HashMap<String, Object> items = new HashMap<String, Object>();
				if (item == null || item.length <= 0) {
					Toast.makeText(GoodsListActivity.this, "未取得类型", Toast.LENGTH_SHORT).show();
					return;
				}
				items.put("name", item[i]);
				items.put("isselected", "selected");
				itemList.add(items);
		}
		for (int i = 0; i < size2; i++) {
			HashMap<String, Object> items = new HashMap<String, Object>();
			items.put("name", this.firstItem[1][i]);
			items.put("isselected", "");
			itemList2.add(items);
		}
		for (int i = 0; i < size3; i++) {
			HashMap<String, Object> items = new HashMap<String, Object>();
			items.put("name", this.firstItem[2][i]);
			items.put("isselected", "");
			itemList3.add(items);
		}

		layout = (LinearLayout) LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.popup_select,null,false);
		alltypeList = (ListView) layout.findViewById(R.id.alltypeList);
		distanceList = (ListView) layout.findViewById(R.id.distanceList);
		zongheList = (ListView) layout.findViewById(R.id.zongheList);
		// Each adapter is told to highlight the row that matches the label now shown, so the popup
		// reopens on the current choice.
		final CategoryListAdapter cla = new CategoryListAdapter(
				GoodsListActivity.this, itemList);
		alltypeList.setAdapter(cla);
		cla.notifyDataSetChanged();
	    cla.setSelected(typeTitle.getText().toString());
	   
	    final  CategoryListAdapter cla1 = new CategoryListAdapter(
				GoodsListActivity.this, itemList2);
		distanceList.setAdapter(cla1);
		cla1.notifyDataSetChanged();
		cla1.setSelected(distanceType.getText().toString());
		
		final CategoryListAdapter cla2 = new CategoryListAdapter(
				GoodsListActivity.this, itemList3);
		zongheList.setAdapter(cla2);
		cla2.notifyDataSetChanged();
		cla2.setSelected(timeType.getText().toString());
		// The popup is focusable and two thirds as tall as the bar: a bar height of 300 px gives
		// 200 px.
		mPopWin = new PopupWindow(layout, wid,  2*height/3, true);
		// A background drawable, even a transparent one, lets the popup close on back or an
		// outside touch.
		mPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Anchored under the search bar, shifted 100 px right and 1 px down.
		mPopWin.showAsDropDown(searchLayout, 100, 1);
		mPopWin.update();
		LinearLayout tan=(LinearLayout) layout.findViewById(R.id.tan);
		// Returning false lets the key go on after the popup closes.
		tan.setOnKeyListener(new View.OnKeyListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
					if (mPopWin != null){
						mPopWin.dismiss();
			    	}
				}
				return false;
			}
			
		});
		alltypeList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (mPopWin != null)
					mPopWin.dismiss();
				TextView textview2 = (TextView) view.findViewById(R.id.name);
				String item1 = textview2.getText().toString().trim();
				
				typeTitle.setText(item1);
				typeItem1 = item1;
				// The adapter keeps the highlight, and typeItem1 carries the chosen label into
				// getGoodList.
				cla.setSelected(position);
                setCondition(1);

			}
		});

	   distanceList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWin != null)
					mPopWin.dismiss();
				TextView textview2 = (TextView) view.findViewById(R.id.name);
				String item1 = textview2.getText().toString().trim();
				
				distanceType.setText(item1);
                // "10公里内" becomes "10". "不限距离" has no "公里" and clears the distance limit.
                if(item1.lastIndexOf("公里")>=0){
                	distanceItem1=item1.substring(0, item1.lastIndexOf("公里"));
				}else{
					distanceItem1="";
				}
                cla1.setSelected(position);
                // setCondition reads 1 as the time tab, 2 as hot and anything else, such as the 3
                // below, as distance.
                setCondition(2);
			}
		});

		zongheList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopWin != null)
					mPopWin.dismiss();

				TextView textview2 = (TextView) view.findViewById(R.id.name);
				String item1 = textview2.getText().toString().trim();
				timeType.setText(item1);
				// The overall-sort row matches no label here, so timeItem1 keeps its last value.
				if(item1.equals("按时间排序")){
					timeItem1 = 1;
				}else if(item1.equals("按评价排序")){
					timeItem1 = 2;
				}else if(item1.equals("按热度排序")){
					timeItem1 = 3;
				}
                cla2.setSelected(position);
                setCondition(3);
			}
		});
	}

	protected void onBindListener() {
		super.onBindListener();
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(llcondition.getWidth(),llcondition.getHeight());
			}
		});
		// Only the IME search action is handled; any other action, or an empty box, returns true
		// and consumes it.
		tvKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 搜索，进行自己要的操作...
					if(TextUtils.isEmpty(tvKeyword.getText().toString())){
						showToastMessage("请输入要搜索的关键字");
					}else{
						getGoodList();
						// After a search, returning false lets the editor go on with its default
						// handling.
						return false;
					}
				}
				return true;
			}
		});
		
		tvKeyword.addTextChangedListener(new TextWatcher(){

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
				// Each edit that leaves text reloads both views, so typing searches as it goes;
				// clearing the box does not reload.
				if(!TextUtils.isEmpty(tvKeyword.getText().toString())){
					getGoodList();
				}
			}
			
		});
		

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the text; the watcher skips the empty result, so the last results
				// stay.
				tvKeyword.setText("");
			}
		});
		
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(tvKeyword.getText().toString())){
					showToastMessage("请输入要搜索的关键字");
				}else{
					getGoodList();
				}
			}
		});
		// The three tabs map to setCondition codes 0, 1 and 2; code 0 selects distance.
		tvDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(0);
			}
		});
		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(1);
			}
		});
		tvHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCondition(2);
			}
		});
	}

	/**
	 * Highlights exactly one tab, which getGoodList then reads through its tag, and reloads.
	 */
	private void setCondition(int conditionType){
		if(conditionType==1){
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, true);
			setConditionStyle(tvHot, false);
		}else if(conditionType==2){
			setConditionStyle(tvDistance, false);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, true);
		}else{
			setConditionStyle(tvDistance, true);
			setConditionStyle(tvTime, false);
			setConditionStyle(tvHot, false);
		}
		getGoodList();
	}
	
	/**
	 * The query is "publish_type&id=" plus the int goods id, passed as both arguments of con_str.
	 */
	protected String getUrl(){
		
		StringBuilder str = new StringBuilder();
		str.append("publish_type").append("&id=").append(mid);
		return PingRequest.con_str(str.toString(),str.toString());
	}
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 : {
					// Message 0 comes only after the loader found at least one type, so item[0]
					// exists; message 1 has no case and is ignored.
					item=new String[typeList.size()];
					for(int i=0;i<typeList.size();i++){
						item[i]=typeList.get(i).name;
					}
					typeTitle.setText(item[0]);
					break;
				}
			}
		}
	};
	/**
	 * The network call runs off the main thread; it writes typeList and then posts to mhandler,
	 * which reads that list on the main thread.
	 */
	private void loadPublishTypes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				typeList=Utils.getList(getUrl());
				if(typeList!=null&&typeList.size()>0){
					mhandler.sendEmptyMessage(0);
				}else{
					mhandler.sendEmptyMessage(1);
				}
		    }}).start();
	}
	
	private void setConditionStyle(MTextView tvCondition, boolean boolSelect){
		// The top padding is saved before the background changes, because setting a background
		// drawable can replace the view's padding.
		int padding = tvCondition.getPaddingTop();
		if(boolSelect){
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_select);
			tvCondition.setTextColor(getResources().getColor(R.color.goodlist_condition_sel_fg));
			// The tag marks the selected tab: true when selected, null otherwise. getGoodList
			// tests it.
			tvCondition.setTag(true);
		}else{
			tvCondition.setBackgroundResource(R.drawable.goodlist_filter_unselect);
			tvCondition.setTextColor(getResources().getColor(R.color.goodlist_condition_unsel_fg));
			tvCondition.setTag(null);
		}
		
		// Left and right padding become 0, and the saved top value is used for both top and
		// bottom.
		tvCondition.setPadding(0, padding, 0, padding);
	}
	
	private void getGoodList(){
		OSUtils.hideSoftInput(this);
		String keyword = tvKeyword.getText().toString();
		// Checks the tabs in the order distance, time, hot. The first tagged tab sets the type: 0,
		// 1 or 2. If none is tagged, it stays 0.
		int type = 0; // 距离
		if(tvDistance.getTag() != null)
			type = 0;
		else if(tvTime.getTag() != null)
			type = 1;
		else if(tvHot.getTag() != null)
			type = 2;
		
		// The same keyword, tab and filter values go to the list and the grid.
		lstGood.getGoodList(type, keyword, typeItem1, distanceItem1, timeItem1);
		lstGood1.getGoodList(type, keyword, typeItem1, distanceItem1, timeItem1);
	}
}

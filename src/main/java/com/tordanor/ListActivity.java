/*
 * Lists every TypeBean stored in the local database except the last one in the returned order. An
 * item-click listener is registered on the list.
 */
package com.tordanor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cc.md.near.m.adapter.ListAdapter;
import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.TypeBean;

import com.elnelia.app11181.R;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ListActivity extends SectActivity {
	@ViewInject(id = R.id.conn_list) ListView lv_conn;
	ListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		 adapter = new ListAdapter(this,lv_conn);
		 // The last element is removed, so five stored types give four rows. The isEmpty check
		 // stops remove(-1) from being called on an empty list. The result of dbFindAll is assumed
		 // to be non-null.
		 List<TypeBean> typeBeans= dbFindAll(TypeBean.class);
		 if(!typeBeans.isEmpty()){
			 typeBeans.remove(typeBeans.size()-1);
		 }
		adapter.setDatas(typeBeans);
	}
	
	
	
	@Override
	protected void initialHeader(Button btn_left,Button btn_title,Button btn_right) {
	    super.initialHeader(btn_left,btn_title, btn_right);
	    btn_title.setText("");
	}
	
	@Override
	public void onLoad() {
		
	}
	
	@Override
	public void onListener() {
		 lv_conn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			 
		 });
	}
}

/*
 * Shows a grid of picture tiles for TypeBean entries, loading each bean's image, or the add_images
 * drawable for the entry named "添加". setDatas narrows the incoming list to that entry plus checked
 * beans before handing it to the base adapter. A long press on any tile turns on delete mode,
 * which shows a delete button on every tile except the last. Tapping a delete button unchecks the
 * bean, saves it through the hosting SectActivity and broadcasts "M_TYPE_UPDATE".
 */
package cc.md.near.m.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.TypeBean;

import com.elnelia.app11181.R;

import java.util.ArrayList;
import java.util.List;

import zline.base.RootAdapter;
import zline.lane.LaneInst;

public class LunTanPicAdapter extends RootAdapter<TypeBean> {
	/**
	 * One shared set of layout parameters, full width and wrapped height, applied to every row.
	 */
	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	/**
	 * Turned on by the long-press listener below and read by getView for every tile except the
	 * last.
	 */
	public boolean isDelEnable = false;

	public LunTanPicAdapter(Activity activity, AbsListView listView) {
		super(activity, listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isDelEnable = true;
				notifyDataSetChanged();
				// Returning true consumes the long press, so no item click is also delivered for
				// it.
				return true;
			}
		});
	}

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		// Each call builds a new row and holder instead of reusing convertView.
		Holder holder = new Holder();
		convertView = inflater.inflate(R.layout.item_list_luntan,null);
		holder.iv_delete = (ImageView) convertView.findViewById(R.id.item_iv_delete);
		holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_iv_icon);
		convertView.setTag(holder);
		convertView.setLayoutParams(params);

		final TypeBean itemBean = getDatas().get(position);
		if("添加".equals(itemBean.getName())){
			holder.iv_icon.setBackgroundResource(R.drawable.add_images);
		}else{
			// A new LaneInst is created for each tile to load its image.
			LaneInst laneBase = new LaneInst(context);
			laneBase.imageLoad(holder.iv_icon, itemBean.getImage());
		}
		
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemBean.setItemCheck(false);
				((SectActivity)context).dbUpdate(itemBean);
				((SectActivity)context).sendBroadcast("M_TYPE_UPDATE");
			}
		});
		
		// The last tile never shows a delete button, whatever isDelEnable holds; for example, with
		// data [A, 添加] only A can show one.
		if (position == getDatas().size()-1) {
			holder.iv_delete.setVisibility(View.GONE);
		} else {
			if (isDelEnable) {
				holder.iv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.iv_delete.setVisibility(View.GONE);
			}
		}
		return convertView;  
    }

	@Override
	public void setDatas(List<TypeBean> datas) {
		// For example, incoming [A checked, B unchecked, 添加] becomes [A, 添加], with the original
		// order kept.
		List<TypeBean> mDatas = new ArrayList<TypeBean>();
		for (TypeBean data : datas) {
			if ("添加".equals(data.getName()) || data.isItemCheck()) {
				mDatas.add(data);
			}
			// decode runs on every incoming bean, including those filtered out, and only after the
			// filter check has read it.
			data.decode();
		}
		super.setDatas(mDatas);
	}
  
	class Holder {
		ImageView iv_icon;
		ImageView iv_delete;
	}
}

/*
 * Lists TypeBean entries, each row showing an icon, a name, details and an add button. Tapping add
 * shows an alert dialog; its callback marks the bean checked, writes it through the hosting
 * activity's dbUpdate and broadcasts "M_TYPE_UPDATE". The hosting activity must be a SectActivity,
 * since icon loading and both callback steps cast to it.
 */
package cc.md.near.m.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.md.near.m.base.SectActivity;
import cc.md.near.m.bean.TypeBean;

import com.elnelia.app11181.R;

import zline.base.DialogCallback;
import zline.base.RootActivity;
import zline.base.RootAdapter;

public class ListAdapter extends RootAdapter<TypeBean> {
	RootActivity context;

	public ListAdapter(RootActivity activity, AbsListView listView) {
		super(activity, listView);
		context = activity;
	}

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_list, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.near_iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.item_iv_add);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so the click and dialog callbacks capture this row's bean. The listener
		// is replaced on every bind, so a recycled row acts on the item it currently shows.
		final TypeBean itemBean = getDatas().get(position);
		holder.tv_name.setText(itemBean.getName());
		holder.tv_content.setText(itemBean.getDetails());
		((SectActivity) context).imageLoad(holder.iv_icon, itemBean.getIcon());
		
		holder.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.showAlertDialog("添加成功", new DialogCallback() {
					
					@Override
					public void callback() {
						// isItemCheck is the flag LunTanPicAdapter.setDatas keeps, so a bean
						// checked here stays in that adapter's list when it next receives this
						// bean.
						itemBean.setItemCheck(true);
						((SectActivity)context).dbUpdate(itemBean);
						((SectActivity)context).sendBroadcast("M_TYPE_UPDATE");
					}
				});
			}
		});
		return convertView;  
    }  
  
	class Holder {
		TextView tv_name;
		TextView tv_content;
		ImageView iv_add;
		ImageView iv_icon;
	}
}

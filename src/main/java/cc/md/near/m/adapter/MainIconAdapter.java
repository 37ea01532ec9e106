/*
 * Reuses GridAdapter's icon-over-label cells unchanged; it adds no behaviour of its own.
 */
package cc.md.near.m.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 分享弹窗里的分享目标：每格 "icon"（drawable id）与 "name"，与聊天面板的格子相同。
 */
public class MainIconAdapter extends GridAdapter {
	public MainIconAdapter(Context context, List<? extends Map<String, Object>> list) {
		super(context, list);
	}
}

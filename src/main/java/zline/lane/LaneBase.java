package zline.lane;

import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Network, JSON and image helpers of a screen. */
public interface LaneBase {
	/** Response is null on failure. */
	void httpGet(String url, boolean progress, LaneHttp.HttpCallback callback);

	void httpNoParams(LaneHttp.ThreadWork work, LaneHttp.ThreadCallback callback, boolean progress);

	/** Null on bad input. */
	<T> T httpFormat(String json, Class<T> clazz);

	/** Never null: empty on bad input. */
	<T> List<T> httpFormatList(String json, TypeToken<List<T>> token);

	void imageLoad(ImageView view, String url);
}

/*
 * Base screen that combines annotation-driven view binding, lifecycle hooks, and helpers for
 * dialogs, toasts, preferences, broadcasts and HTTP through one LaneInst. setContentView binds
 * each @ViewInject field and its click handler. onPostCreate then runs onListener() and onLoad()
 * in that order, so both can use the bound views. Receivers registered through sendBroadDefine are
 * kept in a list and unregistered in onDestroy. Dialogs attach to the parent activity when this
 * screen is embedded in an ActivityGroup.
 */
package zline.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import zline.lane.LaneBase;
import zline.lane.LaneHttp;
import zline.lane.LaneInst;

/**
 * Base screen: injects @ViewInject fields in setContentView, then runs onListener() and onLoad()
 * once after onCreate.
 */
public abstract class RootActivity extends Activity {
	public interface BroadCallBack {
		void callback(Intent intent);
	}

	/**
	 * Alias of this; inside an inner class it still names the activity.
	 */
	protected RootActivity This = this;
	/**
	 * Created with the field initialisers, so it exists before onCreate; every HTTP and image
	 * helper below goes through it.
	 */
	private LaneBase lane = new LaneInst(this);
	/**
	 * Created on the first ShowPro call and reused afterwards.
	 */
	private ProgressDialog pro;
	/**
	 * One editor is cached and shared by all callers; its edits are stored only when a caller
	 * commits or applies it.
	 */
	private SharedPreferences.Editor editor;
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public abstract void onListener();

	public abstract void onLoad();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate and onStart, so views bound by setContentView in
		// onCreate are already set.
		onListener();
		onLoad();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Walks from the runtime class up to, but not including, RootActivity, so annotated fields
		// of every intermediate subclass are bound too; RootActivity's own fields are skipped.
		for (Class<?> c = getClass(); c != RootActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				// A missing id leaves the field null and skips the click binding without error.
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
					if (view != null && inject.click().length() > 0) {
						// getMethod looks on the runtime class, so the handler must be public and
						// take one View: click="onSave" needs public void onSave(View). A failed
						// lookup is rethrown below with the field name.
						final Method method = getClass().getMethod(inject.click(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Exceptions from the handler are unwrapped and rethrown
									// unchecked, so the original cause surfaces.
									method.invoke(RootActivity.this, v);
								} catch (InvocationTargetException e) {
									throw new RuntimeException(e.getCause());
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} catch (Exception e) {
					// Any binding failure is wrapped with the field's name and ends
					// setContentView.
					throw new RuntimeException("ViewInject " + field.getName(), e);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Every receiver added by sendBroadDefine is unregistered before the activity goes away.
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDestroy();
	}

	/** Dialogs of a screen inside an ActivityGroup belong to the group's window. */
	private Activity host() {
		return getParent() == null ? this : getParent();
	}

	public void showAlertDialog(String msg) {
		showAlertDialog(msg, null);
	}

	public void showAlertDialog(String msg, final DialogCallback callback) {
		new AlertDialog.Builder(host()).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null callback makes the button just close the dialog.
						if (callback != null)
							callback.callback();
					}
				}).show();
	}

	public void ShowPro(String msg) {
		// The dialog is tied to the host on first use; later calls only change the message and
		// show it again.
		if (pro == null)
			pro = new ProgressDialog(host());
		pro.setMessage(msg);
		pro.show();
	}

	public void dimissPro() {
		// Does nothing if ShowPro never ran or the dialog is already hidden.
		if (pro != null && pro.isShowing())
			pro.dismiss();
	}

	public void showText(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void ShowToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLog(Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (Object msg : msgs) {
			// Each part is followed by one space: showLog("a", 1) logs "a 1 " under the class's
			// simple name, and null parts print as "null".
			sb.append(msg).append(' ');
		}
		Log.d(getClass().getSimpleName(), sb.toString());
	}

	public SharedPreferences getPrefs() {
		// Every screen uses the same private preferences file, named "zline".
		return getSharedPreferences("zline", Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		if (editor == null)
			editor = getPrefs().edit();
		return editor;
	}

	public void sendBroadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	/** Calls back on each broadcast of the action until this screen is destroyed. */
	public void sendBroadDefine(final BroadCallBack callBack, String action) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				callBack.callback(intent);
			}
		};
		// Each call registers a new receiver, so two calls for the same action give two callbacks
		// per broadcast.
		registerReceiver(receiver, new IntentFilter(action));
		receivers.add(receiver);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public boolean isBlank(String str) {
		// Whitespace-only strings count as blank, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * This and the helpers below only forward to the shared lane instance.
	 */
	public void httpGet(String url, boolean progress, LaneHttp.HttpCallback callback) {
		lane.httpGet(url, progress, callback);
	}

	public void httpNoParams(LaneHttp.ThreadWork work, LaneHttp.ThreadCallback callback, boolean progress) {
		lane.httpNoParams(work, callback, progress);
	}

	public <T> T httpFormat(String json, Class<T> clazz) {
		return lane.httpFormat(json, clazz);
	}

	public <T> List<T> httpFormatList(String json, TypeToken<List<T>> token) {
		return lane.httpFormatList(json, token);
	}

	public void imageLoad(ImageView view, String url) {
		lane.imageLoad(view, url);
	}
}

package com.garleto.near.app.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The signed-in user (act=user_info): one instance for the whole app, kept in SharedPreferences.
 * pc is the user's key for requests; name, phone and addr are the buyer's details of an order.
 */
public class UserEntity {
	private static UserEntity sUser;

	public String id;
	public String pc;
	public String name;
	public String money;
	public String phone;
	public String addr;

	public static synchronized UserEntity get() {
		if (sUser == null) {
			sUser = new UserEntity();
			sUser.restore();
		}
		return sUser;
	}

	public void clone(UserEntity other) {
		id = other.id;
		pc = other.pc;
		name = other.name;
		money = other.money;
		phone = other.phone;
		addr = other.addr;
	}

	public void save() {
		SharedPreferences prefs = prefs();
		if (prefs != null)
			prefs.edit().putString("user", new Gson().toJson(this)).commit();
	}

	public void restore() {
		SharedPreferences prefs = prefs();
		String json = prefs == null ? null : prefs.getString("user", null);
		if (json != null)
			clone(new Gson().fromJson(json, UserEntity.class));
	}

	// The entity is reached without a Context (get()), so the preferences are the application's.
	private static SharedPreferences prefs() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return app == null ? null : app.getSharedPreferences("user_entity", Context.MODE_PRIVATE);
		} catch (Exception e) {
			return null;
		}
	}
}

package com.mlj.framework.net.http;

/** Answer of a model's request, on the main thread. */
public abstract class Callback<T> {
	public abstract void onFinish(Entity<T> entity);

	public void onError(Entity<T> entity) {
	}
}

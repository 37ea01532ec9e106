package com.mlj.framework.net.http;

import com.mlj.framework.data.parser.IParser;

/** One request's result: its parser and status (0 done, -1 failed, -2 cancelled by the screen). */
public class Entity<T> {
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_CANCELLED = -2;

	private final IParser<T> parser;
	private final int status;

	public Entity(IParser<T> parser, int status) {
		this.parser = parser;
		this.status = status;
	}

	public IParser<T> getParser() {
		return parser;
	}

	public T getParsedData() {
		return parser == null ? null : parser.getData();
	}

	public int getEntityStatus() {
		return status;
	}
}

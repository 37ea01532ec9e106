package com.mlj.framework.data.parser;

/** Parses an answer {"status":1|0, "msg":..., "data":...}. */
public interface IParser<T> {
	boolean getIsOk();

	String getMessage();

	T getData();
}

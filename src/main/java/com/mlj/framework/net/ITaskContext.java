package com.mlj.framework.net;

/**
 * A screen that runs network tasks. A task whose context is finishing when its answer comes is
 * cancelled (Entity status -2).
 */
public interface ITaskContext {
	boolean isFinishing();
}

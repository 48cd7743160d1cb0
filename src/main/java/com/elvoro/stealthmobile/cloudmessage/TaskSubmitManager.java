/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread behind a
 * lazily created shared instance.
 */
package com.elvoro.stealthmobile.cloudmessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskSubmitManager {

	private static TaskSubmitManager mTaskSubmit = null;

	private ExecutorService mExecutorService = null;

	public TaskSubmitManager() {
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	public static synchronized TaskSubmitManager getInstance() {
		if (mTaskSubmit == null) {
			mTaskSubmit = new TaskSubmitManager();
		}
		return mTaskSubmit;
	}

	/**
	 * Silently drops null tasks and any task submitted after shutdown.
	 */
	public synchronized void submit(Runnable task) {
		if (!mExecutorService.isTerminated() && !mExecutorService.isShutdown() && task != null) {
			mExecutorService.submit(task);
		}
	}

}

/*
 * Gives the whole app one lazily created pool through getThreadPool, which is synchronized so that
 * two threads cannot create two pools.
 */
package com.jalvenex.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One fixed pool of worker threads for the app's network tasks.
 */
public class httpThreadPoolWrap {
	private static httpThreadPoolWrap threadPool;
	private ExecutorService service;

	private httpThreadPoolWrap() {
		// Five threads; further tasks wait in the pool's queue until a thread is free.
		service = Executors.newFixedThreadPool(5);
	}

	public static synchronized httpThreadPoolWrap getThreadPool() {
		if (threadPool == null) {
			threadPool = new httpThreadPoolWrap();
		}
		return threadPool;
	}

	public void executeTask(Runnable task) {
		service.execute(task);
	}
}

package com.hy.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one pool for short background jobs.
 */
public final class BackgroundExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private BackgroundExecutor() {
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}

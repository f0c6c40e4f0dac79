/*
 * Creates avatar loading threads named "ImageLoader #1", "#2" and so on, using an atomic counter
 * so concurrent calls get distinct numbers.
 */
package com.hy.minifetion.ui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @class LoaderThreadFactory.java
 * @brief 头像加载线程工厂类
 * @detail 为头像加载创建编号的低优先级线程
 */
final class LoaderThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCounter;

	LoaderThreadFactory() {
		threadCounter = new AtomicInteger(1);
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable,
				(new StringBuilder()).append("ImageLoader #").append(
						threadCounter.getAndIncrement()).toString());
		// Priority 2 is below Thread.NORM_PRIORITY (5), so decoding yields to UI work.
		thread.setPriority(2);
		return thread;
	}
}

/*
 * Access-ordered LinkedHashMap used as AvatarCache's memory cache; the true constructor flag makes
 * each read refresh its entry's age.
 */
package com.hy.minifetion.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @class LruCache.java
 * @brief 头像缓存类
 * @detail 按访问顺序保存头像，超出容量时移除最久未使用的项
 */
final class LruCache extends LinkedHashMap {
	final AvatarCache loader;

	LruCache(AvatarCache avatarcache) {
		super(10, 0.75F, true);
		loader = avatarcache;
	}
	
	// 当存储的大小超过100时移除最久未使用的项
	@Override
	protected final boolean removeEldestEntry(Map.Entry entry) {
		return size() > 100;
	}
}

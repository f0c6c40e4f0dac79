package com.hy.minifetion.ui;

/**
 * @class AvatarCacheHolder.java
 * @brief 头像加载器持有类
 * @detail 持有AvatarCache的唯一实例
 */
final class AvatarCacheHolder {
	// 实例化一个AvatarCache
	static AvatarCache instance = new AvatarCache();
}

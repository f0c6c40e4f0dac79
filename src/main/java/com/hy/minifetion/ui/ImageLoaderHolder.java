package com.hy.minifetion.ui;

/**
 * @class ImageLoaderHolder.java
 * @brief 头像加载器持有类
 * @detail 持有AvatarCache的唯一实例
 */
final class ImageLoaderHolder {
	// 实例化一个AvatarCache
	static AvatarCache instance = new AvatarCache((byte) 0);
}

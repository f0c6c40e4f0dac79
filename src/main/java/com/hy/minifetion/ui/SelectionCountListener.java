package com.hy.minifetion.ui;

/**
 * @class SelectionCountListener.java
 * @brief 联系人选择监听类
 * @detail 用于监听被选择联系人数目的变化
 */
interface SelectionCountListener {
	/**被选择的联系人发生变化时调用的函数
	 * @param count 被选择的联系人数目
	 */
	void onCountChanged(int count);
}

/*
 * Sends the public number request for the listener's buddy through the client in doInBackground,
 * then reports the result on the UI thread in onPostExecute.
 */
package com.hy.minifetion.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.hy.minifetion.MiniApp;

/**
 * @class RequestPublicNumberTask.java
 * @brief 公开号码申请类
 * @detail 在后台申请公开号码
 */
final class RequestPublicNumberTask extends AsyncTask {
	final PublicNumberRequestListener listener;

	RequestPublicNumberTask(PublicNumberRequestListener publicnumberrequestlistener) {
		listener = publicnumberrequestlistener;
	}
	
	// 后台执行公开号码申请
	@Override
	protected final Object doInBackground(Object aobj[]) 
	{
		return MiniApp.getClient().fetchPublicNumber(listener.buddy);
	}
	
	// 结果处理函数
	@Override
	protected final void onPostExecute(Object obj) {
		// The result is unboxed as an Integer; only 200 shows the toast, and any other code passes
		// silently.
		if (((Integer) obj).intValue() == 200)
			Toast.makeText(listener.adapter.context,
					"申请已发出，请等待对方回应", Toast.LENGTH_LONG).show();
	}
}

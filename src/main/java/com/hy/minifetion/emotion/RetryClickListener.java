/*
 * The dialog's refresh button calls the activity's reload through the task that showed the dialog.
 * The button index is not checked.
 */
package com.hy.minifetion.emotion;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener
{
    final LoadEmotionsTask task;
    
    RetryClickListener(LoadEmotionsTask instance)
    {
        task = instance;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        task.activity.reload();
    }
}

/*
 * Starts EmotionManageActivity from the owner fragment's activity with request code 3, so that
 * activity's onActivityResult receives the result.
 */
package com.hy.minifetion.emotion;

import android.content.Intent;
import android.view.View;

final class ManageOpenClickListener implements View.OnClickListener
{
    final EmotionFragment owner;
    
    ManageOpenClickListener(EmotionFragment helper)
    {
        owner = helper;
    }
    
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(owner.getActivity(), EmotionManageActivity.class);
        owner.getActivity().startActivityForResult(intent, 3);
    }
}

package com.hy.minifetion.emotion;

import android.content.Intent;
import android.view.View;

final class ManageOpenClickListener implements View.OnClickListener
{
    final EmotionHelper owner;
    
    ManageOpenClickListener(EmotionHelper helper)
    {
        owner = helper;
    }
    
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(owner.c(), EmotionManageActivity.class);
        // Results come back under request code 3.
        owner.c().startActivityForResult(intent, 3);
    }
}

/*
 * Builds a ViewPager of emotion grid pages with a row of dot indicators. onViewCreated reads the
 * "groupEmotions" argument as a list of lists and wraps each inner list in an EmotionGridFragment.
 * It then hands the pages to an EmotionPagerAdapter on the child fragment manager and creates one
 * dot per page. IndicatorClickListener moves the pager through the shared pager field, and
 * IndicatorPageListener keeps the selected dot in step with the current page.
 */
package com.hy.minifetion.emotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hy.minifetion.R;
import com.hy.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Emotion group. each group is displayed in a ViewPager.
 */
public final class EmotionGroupFragment extends Fragment
{
    
    /**
     * Package-visible so that IndicatorClickListener can move it; it is null until onViewCreated
     * runs.
     */
    ViewPager pager;
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.emotion_group, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        pager = (ViewPager) view.findViewById(R.id.pager);
        
        ArrayList groupList = (ArrayList) getArguments().getSerializable("groupEmotions");
        List pages = new ArrayList();
        
        for (Iterator iter = groupList.iterator(); iter.hasNext();)
        {
            ArrayList group = (ArrayList) iter.next();
            pages.add(EmotionGridFragment.newInstance(group));
        }
        
        // The child fragment manager nests the grid fragments under this fragment, so they follow
        // its lifecycle.
        EmotionPagerAdapter adapter = new EmotionPagerAdapter(getChildFragmentManager(), pages);
        pager.setAdapter(adapter);
        
        // create indicators
        final int pageCount = pages.size();
        LinearLayout llIndicator = (LinearLayout) view.findViewById(R.id.indicator);
        addIndicators(llIndicator, pageCount);
        // update indicator when page changed.
        pager.setOnPageChangeListener(new IndicatorPageListener(this, llIndicator, pageCount, view));
    }
    
    private void addIndicators(LinearLayout llIndicator, final int pageCount)
    {
        // Clearing first keeps the dot count equal to pageCount when the view is set up again.
        llIndicator.removeAllViews();
        final int indicatorWidth = DensityUtil.dipToPx(getActivity(), 7.0F);
        final int leftMargin = DensityUtil.dipToPx(getActivity(), 4.0F);
        
        for (int i = 0; i < pageCount; i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
            // Dots are 7dp square with a 4dp left margin; at density 2 that is 14px dots spaced
            // 8px apart.
            params.setMargins(leftMargin, 0, 0, 0);
            ImageView indicator = new ImageView(getActivity());
            indicator.setImageResource(R.drawable.page_indicator);
            // Only the first dot starts selected, matching the pager's initial page 0.
            indicator.setSelected(i == 0);
            indicator.setOnClickListener(new IndicatorClickListener(this, i));
            llIndicator.addView(indicator, params);
        }
    }
}

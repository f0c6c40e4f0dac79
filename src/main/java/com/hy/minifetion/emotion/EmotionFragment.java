/*
 * Builds the chat's emotion panel from the packs EmotionParser holds when the view is created.
 * onViewCreated makes one EmotionGroupFragment for each pack and gives it that pack's emotions
 * split into pages. It puts these fragments on a ViewPager through EmotionTabsAdapter, then adds
 * one clickable tab per pager page. A tab click goes through TabClickListener, which reads the
 * pager field. The backspace listener is taken from the host in onAttach and dropped in onDetach.
 */
package com.hy.minifetion.emotion;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.minifetion.R;
import com.hy.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The emotion panel of the chat: one tab per installed pack (an EmotionGroupFragment), a tab row
 * with each pack's icon and label, a backspace button that repeats while held and a button that
 * opens pack management. Backspace reaches the host activity if it implements
 * OnBackspaceListener.
 */
public final class EmotionFragment extends Fragment
{
    /** Emotions on one grid page. */
    private static final int PAGE_SIZE = 21;
    
    /** Implemented by the host activity to receive the panel's backspace. */
    public interface OnBackspaceListener
    {
        /**
         * Receives the backspace button's view.
         */
        void onEmotionBackspaceClicked(View view);
    }
    
    /**
     * This is null unless the host activity implements OnBackspaceListener, and it is null again
     * after onDetach.
     */
    OnBackspaceListener listener;
    
    /**
     * Assigned in onViewCreated, so a TabClickListener can switch pages only after the view
     * exists.
     */
    ViewPager pager;
    
    public static EmotionFragment newInstance()
    {
        return new EmotionFragment();
    }
    
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnBackspaceListener)
            listener = (OnBackspaceListener) activity;
    }
    
    @Override
    public final void onDetach()
    {
        listener = null;
        super.onDetach();
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.emotion_panel, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // reload builds a new list instead of changing this one, so the panel keeps the packs it
        // started with until its view is created again.
        List providers = EmotionParser.getInstance(getActivity()).getProviders();
        List groups = new ArrayList();
        for (Iterator iter = providers.iterator(); iter.hasNext();)
        {
            EmotionGroupFragment group = new EmotionGroupFragment();
            Bundle args = new Bundle();
            // The pages list (an ArrayList of ArrayLists) is stored as a Serializable argument
            // under "groupEmotions".
            args.putSerializable("groupEmotions", pages(((EmotionProvider) iter.next()).getEmotions()));
            group.setArguments(args);
            groups.add(group);
        }
        // The child fragment manager is used because the group fragments are nested inside this
        // fragment.
        EmotionTabsAdapter adapter = new EmotionTabsAdapter(getChildFragmentManager(), groups);
        // providers and groups are in the same order, so page i belongs to pack i.
        adapter.providers = providers;
        pager = (ViewPager) view.findViewById(R.id.emotionPager);
        pager.setAdapter(adapter);
        
        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.emotionTabs);
        // setCompoundDrawables draws a drawable at its own bounds, so every tab icon is given this
        // 24dp square before it is set.
        final int iconSize = DensityUtil.dipToPx(getActivity(), 24.0F);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            TextView tab = new TextView(getActivity());
            tab.setText(adapter.getPageTitle(i));
            // A page with no icon gets a tab with only its title.
            if (adapter.getPageIcon(i) != null)
            {
                adapter.getPageIcon(i).setBounds(0, 0, iconSize, iconSize);
                tab.setCompoundDrawables(adapter.getPageIcon(i), null, null, null);
            }
            tab.setOnClickListener(new TabClickListener(this, i));
            tabs.addView(tab);
        }
        
        view.findViewById(R.id.btnBackspace).setOnTouchListener(new RepeatTouchListener(new BackspaceClickListener(this)));
        view.findViewById(R.id.btnManageEmotion).setOnClickListener(new ManageOpenClickListener(this));
    }
    
    /** Splits a pack's emotions into grid pages of PAGE_SIZE. */
    private static ArrayList pages(List emotions)
    {
        ArrayList pages = new ArrayList();
        // For example, 50 emotions give starts 0, 21 and 42, so pages of 21, 21 and 8; an empty
        // pack gives no pages. Each page is copied into a new ArrayList because subList only views
        // the original list.
        for (int start = 0; start < emotions.size(); start += PAGE_SIZE)
            pages.add(new ArrayList(emotions.subList(start, Math.min(start + PAGE_SIZE, emotions.size()))));
        return pages;
    }
}

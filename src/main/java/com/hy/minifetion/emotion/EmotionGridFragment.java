/*
 * Shows one page of emotions in a grid and reports taps to the host activity when that activity
 * implements EmotionSelectListener. newInstance stores the list both as a serializable argument
 * and in a field. onViewCreated uses the field when it is set. When the framework re-creates the
 * fragment, only the arguments survive, so the list is read back from the Bundle. Item clicks come
 * to onItemClick, and long presses go to the EmotionAdapter.
 */
package com.hy.minifetion.emotion;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hy.minifetion.R;

import java.util.ArrayList;

public final class EmotionGridFragment extends Fragment implements AdapterView.OnItemClickListener
{
    
    private ArrayList emotions;
    private EmotionSelectListener listener;
    
    protected static EmotionGridFragment newInstance(ArrayList emotionList)
    {
        EmotionGridFragment fragment = new EmotionGridFragment();
        //pass params in arguments to target Fragment
        Bundle args = new Bundle();
        args.putSerializable("emotions", emotionList);
        fragment.setArguments(args);
        // keep a ref in target Fragment too.
        fragment.emotions = emotionList;
        return fragment;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.emotion_grid, container, false);
    }
    
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // This will set the callback to parent activity.
        if (activity instanceof EmotionSelectListener)
            listener = (EmotionSelectListener) activity;
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        GridView gridView = (GridView) view.findViewById(R.id.emotionGrid);
        
        if (emotions == null)
        {
            emotions = (ArrayList) getArguments().getSerializable("emotions");
        }
        
        EmotionAdapter adapter = new EmotionAdapter(view.getContext(), emotions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(adapter);
    }
    
    @Override
    public final void onDetach()
    {
        // Clearing the reference on detach keeps a later click from reaching the old activity.
        listener = null;
        super.onDetach();
    }
    
    /** Called when an emotion in the grid is selected. */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (listener != null)
        {
            // getItemAtPosition goes through the adapter's getItem, which returns the Emotion at
            // that position.
            Emotion emotion = (Emotion) parent.getItemAtPosition(position);
            listener.onEmotionSelected(emotion);
        }
    }
    
}

/*
 * Shows a guide overlay over the news-say screen and removes it from the fragment manager when the
 * user taps it, presses back or taps its add button. The add button also posts an
 * AddSubjectClickEvent on the default EventBus, so a subscriber can react to the add action.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.event.AddSubjectClickEvent;
import com.lorrarex.doraemon.util.FontsUtils;

import de.greenrobot.event.EventBus;

public class NewsSayGuideFragment extends GuideFragment{

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_say_guide, container, false);
        // Returns true for every event, so touches never fall through to views under the overlay.
        // Removal waits for ACTION_UP, so one tap dismisses the guide once.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    getFragmentManager().beginTransaction().remove(NewsSayGuideFragment.this).commit();
                }
                return true;
            }
        });
        rootView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the guide first, then hands the add action to EventBus subscribers.
                getFragmentManager().beginTransaction().remove(NewsSayGuideFragment.this).commit();
                EventBus.getDefault().post(new AddSubjectClickEvent());
            }
        });

        ((TextView) rootView.findViewById(R.id.guide_name)).setTypeface(FontsUtils.getTitleTypeface());
        ((TextView) rootView.findViewById(R.id.guide_note)).setTypeface(FontsUtils.getContentTypeface());
        return rootView;
    }

    /**
     * Back press removes the guide like a tap on it does.
     */
    @Override
    protected void dismissGuide() {
        getFragmentManager().beginTransaction().remove(NewsSayGuideFragment.this).commit();
    }
}

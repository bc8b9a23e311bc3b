/*
 * Shows the user's points in Georgia Bold with a Roboto Slab note, and its close button finishes
 * the whole hosting activity. The number comes first from Config. It is then overwritten by a
 * profile request keyed by this device's UDID. A failed request changes nothing, so the cached
 * number stays on screen.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Score;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

/**
 * Score details: the user's score and how it is earned (the rules are text in the layout). The
 * cached score shows at once and is replaced by the profile's value when it arrives.
 */
public class ScoreFragment extends Fragment {

    /**
     * Kept as a field so the profile callback, which runs after onCreateView has returned, can
     * still reach the view.
     */
    TextView pointNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.score_fragment, container, false);
        pointNum = (TextView) rootView.findViewById(R.id.point_num);
        pointNum.setTypeface(FontsUtils.getGeorgiaBoldFont());
        ((TextView) rootView.findViewById(R.id.point_note)).setTypeface(FontsUtils.getRobotoSlabFont());
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Filled before the request starts, so a number is visible even when the request is slow
        // or fails.
        pointNum.setText(String.valueOf(Config.getScore()));
        DataClient.getProfile(UDIDUtils.getUDID(), new DataCallback<Score>() {
            @Override
            public void onSuccess(Score score) {
                if (score != null) {
                    // The cache is updated even if the fragment has gone, so the next opening
                    // starts from the fresher value.
                    Config.setScore(score.getScore());
                    // getActivity() is null once the fragment is detached, and the view is then
                    // left alone.
                    if (getActivity() != null) {
                        pointNum.setText(String.valueOf(score.getScore()));
                    }
                }
            }

            // Failures are ignored on purpose; the cached value already shown simply remains.
            @Override
            public void onFailure(FailResponse response) {
            }
        });
        return rootView;
    }
}

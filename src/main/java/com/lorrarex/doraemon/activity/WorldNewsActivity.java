/*
 * Shows WorldNewsFragment full screen in the shared container layout, using the same setup as
 * PostSubjectActivity.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.WorldNewsFragment;

public class WorldNewsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.container_activity);
        // The fragment is added only on first creation; after recreation the restored fragment is
        // already in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new WorldNewsFragment())
                    .commit();
        }
    }
}

package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.SettingFragment;

/**
 * Hosts the settings screen (SettingFragment).
 */
public class SettingsActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_activity);

    // Skipped on recreation because the fragment manager restores the existing SettingFragment.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(R.id.container, new SettingFragment())
          .commit();
    }
  }
}

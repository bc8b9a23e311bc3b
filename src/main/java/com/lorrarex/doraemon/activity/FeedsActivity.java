package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.message.FeedsFragment;

/**
 * Hosts the user's own and joined topics (FeedsFragment).
 */
public class FeedsActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_activity);

    // Skipped on recreation because the fragment manager restores the existing FeedsFragment.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(R.id.container, new FeedsFragment())
          .commit();
    }
  }
}

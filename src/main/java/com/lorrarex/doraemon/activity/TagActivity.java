package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.TagFragment;

/**
 * Hosts the topic (tag) list (TagFragment).
 */
public class TagActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_activity);

    // Skipped on recreation because the fragment manager restores the existing TagFragment.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(R.id.container, new TagFragment())
          .commit();
    }
  }
}

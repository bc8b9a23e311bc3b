/*
 * Hosts the notification message list full screen under a title whose text refreshes the list when
 * clicked. On first creation it adds a new NotificationMessagePageFragment to the container. After
 * recreation it reuses the fragment the fragment manager restored, so the click handler refreshes
 * the fragment actually on screen.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.message.NotificationMessagePageFragment;
import com.lorrarex.doraemon.util.FontsUtils;

public class NotificationActivity extends BaseActivity{
  TextView notificationView;
  NotificationMessagePageFragment messageFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.notification_activity);
    ButterKnife.inject(this);

    messageFragment = savedInstanceState == null ? new NotificationMessagePageFragment()
        : (NotificationMessagePageFragment) getFragmentManager().findFragmentById(
            R.id.notification_container);
    // This is the same view as notificationView; it is looked up again only to set the font.
    TextView titleText = (TextView) findViewById(R.id.notification);
    titleText.setTypeface(FontsUtils.getRobotoSlabFont());
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction().add(R.id.notification_container,
          messageFragment).commit();
    }

    notificationView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Refreshes the fragment hosted in the notification container.
        if(messageFragment != null){
          messageFragment.refresh();
        }
      }
    });

  }

}

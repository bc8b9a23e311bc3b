/*
 * Runs the activation step the first time the app is opened, then moves on to the world page. If
 * activation is already recorded, onCreate jumps straight to WorldPageActivity and finishes.
 * Otherwise it listens for sticky location events. It either asks the user to enable Wi-Fi or GPS,
 * or shows loading and sends the first known location to the server. Failures other than 409 retry
 * every 2500 ms until the activity is destroyed. A connectivity receiver keeps a disconnection
 * banner and the loading dialog in step with the network.
 */
package com.lorrarex.doraemon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.response.Activate;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.customview.ActivateLocationDialog;
import com.lorrarex.doraemon.customview.LoadingProgressDialog;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.SystemUtils;

import de.greenrobot.event.EventBus;

/**
 * Welcome page that activates the app with the current location
 * the first time it is opened, then moves on to the world page.
 */
public class ActivateActivity extends Activity {

    /**
     * HTTP 409 Conflict; onFailure compares the Volley network response status against this value.
     */
    static int conflictStatusCode = 409;
    ImageView activateImage;
    View networkToast;
    /**
     * Set before the first activation request and never cleared. Later location events are
     * therefore ignored, and retries reuse the first coordinates. It also stops the sticky-event
     * read and onEventMainThread from both sending a request.
     */
    private boolean locationRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme_translucent);
        setContentView(R.layout.activity_activate);

        if (Config.isActivate()) {
            openWorldPage();
        } else {
            // A sticky registration also delivers the latest already-posted
            // GetCurrentLocationEvent to onEventMainThread, so a location found before this screen
            // opened is not lost.
            EventBus.getDefault().registerSticky(this);
            bindImageView();

            // With every location source off, no location can arrive, so a dialog with a Wi-Fi
            // settings intent is shown instead of the loading spinner.
            if (DoraemonLocationManager.getInstance().checkOpenStatus() ==
                    DoraemonLocationManager.LocationOpenStatus.ALL_CLOSED) {
                // 打开 wifi 设置的intent
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                String msg = getString(R.string.location_message) + getString(R.string.wlan) + " " +
                        getString(R.string.gps);
                locationDialog = new ActivateLocationDialog(this,
                        msg, intent);
                locationDialog.show();
            } else {
                // Reading the sticky event directly covers a location that is already known. The
                // locationRequested check keeps this path and onEventMainThread from each sending
                // a request.
                showLoading();
                GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(
                        GetCurrentLocationEvent.class);
                if (event != null && event.getCurrentLocation() != null && !locationRequested)
                    requestActivation(event.getCurrentLocation());
            }
        }

        // Registered in both branches, so the unconditional unregisterReceiver in onDestroy always
        // has a matching registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        // Posting defers the first banner check until after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshNetworkToast();
            }
        });
    }

    /**
     * The image is only made visible after activation succeeds. Tapping it is how the user moves
     * on to the world page after a successful response.
     */
    private void bindImageView() {
        activateImage = (ImageView) findViewById(R.id.imageview);
        activateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWorldPage();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        DoraemonLocationManager.getInstance().startLocating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // Together with removing queued callbacks, this stops the retry loop. Pending retries are
        // dropped, and a failure that arrives later returns before posting a new one.
        destroyed = true;
        retryHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (locationDialog != null)
            locationDialog.dismiss();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing while offline; refreshNetworkToast calls it again once connectivity returns.
     * The dialog is reused if it already exists. It is centred vertically, for example a 1920 px
     * screen and 120 px loading height give y = (1920 - 120) / 2 = 900.
     */
    final void showLoading() {
        if (NetworkUtils.isNetworkConnected(this)) {
            int loadingSize = getResources().getDimensionPixelOffset(R.dimen.list_init_loading_height);
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(this, R.style.progressDialog,
                        LoadingProgressDialog.ProgressStyle.CIRCULAR);
            }

            if (!loadingDialog.isShowing()) {
                int y = (SystemUtils.getScreenHeight() - loadingSize) / 2;
                loadingDialog.showAtYOffset(y);
            }
        }
    }

    /**
     * Nulling the field makes the next showLoading build a fresh dialog.
     */
    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * EventBus calls this on the main thread for every location event. Only the first event
     * carrying a non-null location starts activation.
     */
    public void onEventMainThread(GetCurrentLocationEvent event) {
        if (event != null && event.getCurrentLocation() != null &&
                !locationRequested) {
            requestActivation(event.getCurrentLocation());
        }
    }

    private ActivateLocationDialog locationDialog;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkToast();
        }
    };

    private LoadingProgressDialog loadingDialog;

    private final Handler retryHandler = new Handler();

    private boolean destroyed;

    /**
     * The server key is latitude and longitude joined by an underscore. For example, 31.2 and
     * 121.5 become "31.2_121.5".
     */
    final void requestActivation(final LatLong ll) {
        locationRequested = true;
        DataClient.activate(ll.latitude + "_" + ll.longitude,
                new DataCallback<Activate>() {
                    @Override
                    public void onSuccess(Activate activate) {
                        // Success records activation but does not navigate; the user leaves by
                        // tapping the revealed image.
                        activateImage.setVisibility(View.VISIBLE);
                        Config.setActivate(true);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(FailResponse err) {
                        VolleyError volleyError = err.getVolleyError();
                        // 硬件已经激活的情况下, 服务器返回的状态码是 409
                        if (volleyError.networkResponse != null
                                && volleyError.networkResponse.statusCode ==
                                conflictStatusCode) {
                            // 客户端也需要同样做已经激活的处理
                            Config.setActivate(true);
                            openWorldPage();
                            hideLoading();
                        } else {
                            // A failure delivered after onDestroy must not schedule a retry on a
                            // dead activity.
                            if (destroyed)
                                return;
                            // Retries call requestActivation directly with the same coordinates.
                            // The loop ends only on success, a 409 response, or destruction.
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestActivation(ll);
                                }
                            }, 2500);
                            // Loading reappears during retries, but showLoading still shows
                            // nothing while offline.
                            if (!isFinishing())
                                showLoading();
                        }
                    }
                });
    }

    /**
     * Finishing removes this screen from the back stack, so Back from the world page does not
     * return here.
     */
    final void openWorldPage() {
        startActivity(new Intent(this, com.lorrarex.doraemon.activity.WorldPageActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1, the location status is checked again exactly as in onCreate. Either
        // the dialog is shown again or the activation attempt starts.
        switch (requestCode) {
            case 1:
                if (DoraemonLocationManager.getInstance().checkOpenStatus() ==
                        DoraemonLocationManager.LocationOpenStatus.ALL_CLOSED) {
                    // 打开 wifi 设置的intent
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    String msg = getString(R.string.location_message) + getString(R.string.wlan) + " " +
                            getString(R.string.gps);
                    locationDialog = new ActivateLocationDialog(this,
                            msg, intent);
                    locationDialog.show();
                } else {
                    showLoading();
                    GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(
                            GetCurrentLocationEvent.class);
                    if (event != null && event.getCurrentLocation() != null && !locationRequested)
                        requestActivation(event.getCurrentLocation());

                }
                break;
            default:
                break;
        }
    }

    /**
     * Called on start and on every connectivity broadcast. When connected, it removes the
     * disconnection banner and shows loading while activation is pending. When offline, it adds the banner once, with an enter
     * animation, and its close button removes it.
     */
    final void refreshNetworkToast() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);
        if (layout == null)
            return;
        if (NetworkUtils.isNetworkConnected(this)) {
            if (networkToast != null) {
                layout.removeView(networkToast);
                networkToast = null;
            }
            // Loading is shown only while activation is still pending and is not stacked over an
            // open location dialog.
            if (!Config.isActivate() && (locationDialog == null || !locationDialog.isShowing()))
                showLoading();
        } else {
            if (networkToast == null) {
                // Inflated with attachToRoot false, so the banner is added explicitly and can be
                // removed by the same reference.
                networkToast = LayoutInflater.from(this)
                        .inflate(R.layout.network_disconnection_toast, layout, false);
                Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.warn_toast_enter_anim);
                networkToast.setAnimation(animation);
                layout.addView(networkToast);
                networkToast.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layout.removeView(networkToast);
                        networkToast = null;
                    }
                });
            }
        }
    }
}

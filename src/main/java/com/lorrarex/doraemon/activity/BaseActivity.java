/*
 * Base activity for the app's screens. It shows a disconnection banner from connectivity
 * broadcasts, checks for a newer version at most once a day, and reports resume and pause to the
 * application and to Umeng analytics. Back presses go first to registered listeners, newest first,
 * and an unhandled Back on a task root opens the world page. Warn toasts are split into push
 * toasts, which stack through a helper, and other toasts, which replace one another; onDestroy
 * dismisses both kinds.
 */
package com.lorrarex.doraemon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Upgrade;
import com.lorrarex.doraemon.customview.UpgradeDialog;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 所有的 Activity 的基类,用于检查用户是否有新版本,并显示网络断开提示.
 */
public class BaseActivity extends Activity {
    /**
     * Listeners are inserted at index 0, so the most recently added one is asked first.
     */
    private List<OnBackPressedListener> backPressListeners = new LinkedList<OnBackPressedListener>();

    private boolean resumed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        // Paired with the decrement in onDestroy, so the shared count tracks BaseActivity
        // instances that are created but not yet destroyed.
        DoraemonApplication.activityCount++;

        // 检查是否有新版本
        checkForUpgrade();

        // Deferred so that a subclass's setContentView, called after super.onCreate, has run
        // before the container is looked up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showNetworkToast();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoraemonApplication.setCurrentActivity(this);
        DoraemonApplication.onActivityResumed();
        MobclickAgent.onResume(this);
        resumed=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoraemonApplication.setCurrentActivity(null);
        DoraemonApplication.onActivityPaused();
        MobclickAgent.onPause(this);
        resumed=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(networkReceiver);
        DoraemonApplication.activityCount--;
        if (currentToast != null)
            currentToast.dismiss();
        if (pushToastHelper != null)
            pushToastHelper.dismissAll();
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNetworkToast();
        }
    };


    /**
     * Requires the container view to be a FrameLayout; without a container it does nothing. At
     * most one banner exists at a time, and its close button removes it until the next offline
     * broadcast.
     */
    private void showNetworkToast() {
        final FrameLayout layout = (FrameLayout) findViewById(R.id.container);
        if (layout == null)
            return;
        if (NetworkUtils.isNetworkConnected(this)) {
            if (networkToast != null) {
                layout.removeView(networkToast);
                networkToast = null;
            }

        } else {
            if (networkToast == null) {
                networkToast = LayoutInflater.from(this)
                        .inflate(R.layout.network_disconnection_toast, layout, false);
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

    View networkToast;

    @Override
    public void onBackPressed() {
        // The first listener returning true consumes the press, and the remaining listeners and
        // the default handling are skipped.
        for (OnBackPressedListener listener : backPressListeners) {
            if (listener.onBackPressed())
                return;
        }
        //当后退到下面时，跳转到WorldPageActivity
        if (!this.getClass().equals(WorldPageActivity.class)
                && this.isTaskRoot()) {
            Intent intent = new Intent(this, WorldPageActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    public void addBackPressedListener(OnBackPressedListener listener) {
        backPressListeners.add(0, listener);
    }

    public void removeBackPressedListener(OnBackPressedListener listener) {
        backPressListeners.remove(listener);
    }

    private UpgradeDialog upgradeDialog;

    /**
     * The timestamp is saved before the request. A failure resets it to 0 so the next onCreate
     * tries again. For example, a saved time 25 hours old passes the 24 * 60 * 60 * 1000 ms test,
     * while 23 hours does not.
     */
    private void checkForUpgrade() {
        long checkUpgradeTime = Config.getCheckUpgradeTime();
        long currentTime = System.currentTimeMillis();
        // 检查日期
        if (currentTime - checkUpgradeTime > 24 * 60 * 60 * 1000) {
            Config.setCheckUpgradeTime(currentTime);
            DataClient.checkUpgrade(new DataCallback<Upgrade>() {
                @Override
                public void onSuccess(Upgrade upgrade) {
                    if (upgrade != null) {
                        showUpgradeDialog(upgrade);
                    }
                }
                @Override
                public void onFailure(FailResponse err) {
                    Config.setCheckUpgradeTime(0);
                }
            });
        } else if (currentTime < checkUpgradeTime) {
            // check if device system time is changed
            Config.setCheckUpgradeTime(currentTime);
        }

    }

    public void showUpgradeDialog(Upgrade upgrade) {
        upgradeDialog = new UpgradeDialog(this, upgrade);
        String[] versionStr = upgrade.getVersion().split("\\.");//升级接口返回来的版本号
        PackageManager manager=getPackageManager();
        int versionCode=0;
        try{
            // A NameNotFoundException is only logged, so no dialog is shown in that case.
            PackageInfo info=manager.getPackageInfo("com.lorrarex.doraemon", PackageManager.GET_CONFIGURATIONS);//获取当前app版本号
            versionCode = info.versionCode;
            if (versionStr.length == 4 &&
                Integer.parseInt(versionStr[3]) > versionCode) {
                upgradeDialog.show();
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    private PushMessageToastHelper pushToastHelper;

    private WarnToast currentToast;

    /**
     * Push toasts can stack on screen. Any other type first dismisses the toast currently shown
     * and takes its place.
     */
    public void showWarnToast(WarnToast toast) {
        switch (toast.getType()) {
            case PUSH:
                if (pushToastHelper == null)
                    pushToastHelper = new PushMessageToastHelper();
                pushToastHelper.enqueue(toast);
                toast.show();
                break;
            default:
                if (currentToast != null)
                    currentToast.dismiss();
                currentToast = toast;
                toast.show();
                break;
        }
    }

    /**
     * Keeps push toasts newest first. Enqueueing lowers the level of every toast already queued.
     * Dismissing a toast removes it and raises the level of each one still queued.
     */
    private static class PushMessageToastHelper {
        LinkedList<WarnToast> toasts = new LinkedList<>();

        public void enqueue(final WarnToast toast) {
            for (final WarnToast queued : toasts)
                queued.levelDown();
            toast.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (toasts != null && !toasts.isEmpty()) {
                        toasts.remove(toast);
                        for (WarnToast remaining : toasts) {
                            remaining.levelUp();
                        }
                    }
                }
            });
            toasts.add(0, toast);
        }

        public void dismissAll() {
            if (!toasts.isEmpty()) {
                // Iterates over a copy because each dismiss runs the listener set in enqueue,
                // which removes that toast from the list.
                for (WarnToast toast : new LinkedList<>(toasts))
                    toast.dismiss();
                toasts.clear();
            }
        }
    }
}

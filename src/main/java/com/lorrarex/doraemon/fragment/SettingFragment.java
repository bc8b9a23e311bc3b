/*
 * Builds the settings screen: it inflates the layout, binds its views, applies fonts and wires
 * taps to sharing, feedback mail, upgrade checks and QR scanning. The three switches start from
 * values read from Config and write back to Config when they change. The push switch also sends
 * its value to the server through DataClient. Share and upgrade results come back through
 * DataClient callbacks, which check for a live activity before showing anything. onCreateView must
 * inject the views before initClickListeners and showVersionName read the bound fields.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.ScanQRActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.SettingRequest;
import com.lorrarex.doraemon.api.model.request.ShareAppRequest;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.ShareInfo;
import com.lorrarex.doraemon.api.model.response.Upgrade;
import com.lorrarex.doraemon.customview.Switch;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.EasterEggsUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.MultiClickEasterEggs;
import com.lorrarex.doraemon.util.ShareUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingFragment extends Fragment {

    /**
     * Each of these is null until ButterKnife.inject fills it in onCreateView. They are
     * package-private because SettingFragment$$ViewInjector, in the same package, assigns them
     * directly.
     */
    View rateInAppStoreLayout;
    View reportProblemLayout;
    TextView versionNameTv;
    Switch pushSwitch;
    Switch soundSwitch;
    Switch photoSwitch;
    View shareToWechatLayout;
    View checkUpgradeView;
    View shareToFriendCircleLayout;
    View shareToQzoneLayout;
    View shareToWeiboLayout;
    View shareToQQLayout;
    View bannerImageView;
    View scanQrView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a fragment returns its view and the framework adds that
        // view to container itself.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        // Has to come before everything below, since the listener setup, font calls and switch
        // setup all read the bound fields.
        ButterKnife.inject(this, view);
        // Repeated taps on the banner trigger the easter egg with the device UDID.
        new MultiClickEasterEggs().attach(bannerImageView, new MultiClickEasterEggs.EasterEggsListener() {
            @Override
            public void onEasterEgg(View v) {
                EasterEggsUtils.showEasterEgg(getActivity(), UDIDUtils.getUDID());
            }
        });

        ((TextView) view.findViewById(R.id.share_width_lonely)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.version)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.sound_setting)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.push_switch_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.sound_switch_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.photo_switch_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.share)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.share_to_wechat_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.share_to_qzone_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.share_to_wechat_circle_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.more)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.rate_in_app_store_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.check_upgrade_text)).setTypeface(FontsUtils.getRobotoSlabFont());
        ((TextView) view.findViewById(R.id.scan_qr_text)).setTypeface(FontsUtils.getRobotoSlabFont());

        versionNameTv.setTypeface(FontsUtils.getGeorgiaBoldFont());

        // Runs before initClickListeners registers the switch listeners, so loading these saved
        // states cannot trigger a listener or a server update.
        pushSwitch.setChecked(Config.isPush(), false);
        soundSwitch.setChecked(Config.isOpenSound(), false);
        photoSwitch.setChecked(Config.isKeepPhoto(), false);

        initClickListeners();
        showVersionName();

        return view;
    }

    private void initClickListeners() {
        // Every tap handler plays the click sound before it acts. The five share rows differ only
        // in the ShareTarget they pass to shareApp.
        shareToWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                shareApp(ShareTarget.WEIXIN);
            }
        });
        shareToFriendCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                shareApp(ShareTarget.MOMENTS);
            }
        });
        shareToQzoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                shareApp(ShareTarget.QZONE);
            }
        });
        shareToWeiboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                shareApp(ShareTarget.WEIBO);
            }
        });
        shareToQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                shareApp(ShareTarget.QQ);
            }
        });

        rateInAppStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
            }
        });
        reportProblemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                sendFeedbackEmail();
            }
        });
        checkUpgradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                checkUpgrade();
            }
        });
        scanQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                // Uses getActivity() both as the Context and to start the scanner, so the tap has
                // to arrive while the fragment is attached.
                getActivity().startActivity(new Intent(getActivity(), ScanQRActivity.class));
            }
        });
        // Config is updated on every toggle, even when no server request is sent. A failed request
        // restores the previous local value and switch state.
        pushSwitch.setOnSwitchListener(new Switch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(final boolean state) {
                // The server only needs the setting once a push client id is registered.
                if(!TextUtils.isEmpty(Config.getPushClientId())) {
                    // A failed update restores the previous value so the server and the local
                    // setting stay in step.
                    DataClient.updateSettings(new SettingRequest(UDIDUtils.getUDID(), state), new PutCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(FailResponse errorResponse) {
                            // Reverts only if Config still holds the value this request sent. For
                            // example, the user turns push on (state true) and then off before the
                            // failure arrives: Config.isPush() is now false, which differs from
                            // true, so the newer choice is kept.
                            if (Config.isPush() == state) {
                                Config.setPush(!state);
                                pushSwitch.setChecked(!state, false);
                            }
                        }
                    });
                }
                Config.setPush(state);
            }
        });
        soundSwitch.setOnSwitchListener(new Switch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean state) {
                Config.setOpenSound(state);
            }
        });
        photoSwitch.setOnSwitchListener(new Switch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(boolean state) {
                // The value is stored first. The branch below only records a Umeng analytics event
                // named after the new state.
                Config.setKeepPhoto(state);

                if (state) {
                    MobclickAgent.onEvent(getActivity(), "open_keep_photo");
                } else {
                    MobclickAgent.onEvent(getActivity(), "close_keep_photo");
                }
            }
        });
    }

    final void shareApp(final ShareTarget target) {
        // Asks the server for share content for target, then passes it to ShareUtils with the
        // "share_app" tag. Both callbacks check getActivity() because the reply can arrive after
        // the fragment is detached.
        DataClient.getAppShareInfo(new ShareAppRequest(target), new DataCallback<ShareInfo>() {
            @Override
            public void onSuccess(ShareInfo response) {
                if (getActivity() != null) {
                    ShareUtils.shareInfoToTarget(target, response, "share_app");
                }
            }

            @Override
            public void onFailure(FailResponse errorResponse) {
                if (getActivity() != null) {
                    Toast.show(getActivity(), R.string.fail_to_share, 0);
                }
            }
        });
    }

    public void checkUpgrade() {
        DataClient.checkUpgrade(new DataCallback<Upgrade>() {
            @Override
            public void onSuccess(Upgrade response) {
                // Takes the application's current activity rather than this fragment's, so the
                // result can still be shown after the fragment is gone. That activity must be a
                // BaseActivity or the cast throws.
                BaseActivity activity = (BaseActivity) DoraemonApplication.getCurrentActivity();
                if (activity != null) {
                    // A null response means there is no newer version to offer, so the user sees
                    // the up-to-date note instead of the dialog.
                    if (response == null) {
                        Toast.show(activity, R.string.last_version_note, 0);
                        return;
                    }
                    activity.showUpgradeDialog(response);
                }
            }

            @Override
            public void onFailure(FailResponse errorResponse) {
            }
        });
    }

    private void showVersionName() {
        // Called from onCreateView, where getActivity() is attached, so the version text can be
        // read from it.
        versionNameTv.setText(SystemUtils.getFullVersion(getActivity()));
    }

    final void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps. If no app can handle
            // it, startActivity throws, and the catch shows the mail_error toast instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.show(getActivity(), R.string.mail_error, 0);
        }
    }
}

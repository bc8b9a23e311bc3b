/*
 * Shows a temporary notice banner with an icon, a title and an optional note, added directly into
 * the hosting activity's content view. The static show overloads resolve resource ids, build an
 * instance and pass it to activity.showWarnToast. show() inflates and attaches the view and
 * schedules its removal on the main thread. dismiss() detaches it, cancels that timer and notifies
 * the listener, while levelUp and levelDown animate the attached view between stacking levels.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;

public class WarnToast {

    private BaseActivity activity;
    private int iconRes;
    private CharSequence title;
    private CharSequence note;
    Intent intent;
    private View tipsLayout;
    private PopupWindow.OnDismissListener dismissListener;
    private View toastView;
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread that owns the attached
     * view.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ToastType type = ToastType.WARN;
    public enum ToastType {
        WARN,  PUSH, EXPIRE, SUBJECT
    }

    /**
     * A single instance, so dismiss can cancel exactly the callback that show posted.
     */
    private ToastPopupDismissRunnable dismissRunnable = new ToastPopupDismissRunnable();
    private class ToastPopupDismissRunnable implements Runnable {
        public void run() {
            dismiss();
        }
    }

    /**
     * Stacking level, starting at 3; setLevel chooses its animation from the level being left, not
     * from the one being entered.
     */
    private int level = 3;

    /**
     * Set in show to the current time for PUSH toasts and to 0 for every other type.
     */
    private long pushTime = 0;

    /**
     * Private: instances come only from the static show and showToast methods.
     */
    private WarnToast(BaseActivity activity, int iconRes, CharSequence title, CharSequence note, Intent intent, ToastType toastType) {
        this.activity = activity;
        this.iconRes = iconRes;
        this.title = title;
        this.intent = intent;
        this.type = toastType;
        this.note = note;
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) DoraemonApplication.getInstance()
                                                               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(R.layout.tips_alert_view, null);

        // The cast requires tips_layout's parent in tips_alert_view to be a LinearLayout; its
        // width is then stretched to the full screen width.
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) toastView.findViewById(R.id.tips_layout).getLayoutParams());
        lp.width = SystemUtils.getScreenWidth();
        tipsLayout = toastView.findViewById(R.id.tips_layout);
        tipsLayout.setLayoutParams(lp);
        TextView name = (TextView) toastView.findViewById(R.id.tips_name);
        TextView look = (TextView) toastView.findViewById(R.id.look);
        // Only WARN toasts hide the look label; PUSH, EXPIRE and SUBJECT toasts keep it.
        if (type == ToastType.WARN) {
            toastView.findViewById(R.id.look).setVisibility(View.GONE);
        }

        TextView note = (TextView) toastView.findViewById(R.id.tips_note);
        ImageView imageView = (ImageView) toastView.findViewById(R.id.tips_icon);

        imageView.setBackgroundResource(iconRes);

        name.setTypeface(FontsUtils.getTitleTypeface());
        look.setTypeface(FontsUtils.getTitleTypeface());
        note.setTypeface(FontsUtils.getNoteTypeface());
        // The field is checked, not the local TextView of the same name; a null or empty note
        // hides the note row, as with the "" passed by the Intent-only overload.
        if (TextUtils.isEmpty(this.note)) {
            note.setVisibility(View.GONE);
        } else {
            note.setText(this.note);
        }

        name.setText(title);

        // The activity's content frame, so the banner is laid over the activity's own views until
        // dismiss removes it.
        ViewGroup topView = (ViewGroup) activity.findViewById(android.R.id.content);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
        topView.addView(toastView, layoutParams);
        // Lifetime by type: PUSH 10 s, EXPIRE 15 s, WARN and SUBJECT 2 s; a click or a direct
        // dismiss call can end it sooner.
        handler.postDelayed(dismissRunnable,
                (type == ToastType.PUSH) ? 10000L : ((type == ToastType.EXPIRE) ? 15000L : 2000L));

        pushTime = (type == ToastType.PUSH) ? System.currentTimeMillis() : 0L;

        if (intent != null) {
            // The activity is started from the application context rather than an Activity, which
            // Android only allows with FLAG_ACTIVITY_NEW_TASK; the flag is added to the same
            // intent object on each click.
            tipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DoraemonApplication.getInstance().startActivity(intent);
                    dismiss();
                }
            });
        }
    }

    /**
     * Uses the alarm drawable as the icon; title is a string resource id, read through the
     * application's resources.
     */
    public static void show(BaseActivity activity, int title) {
        WarnToast.show(activity, R.drawable.alarm,
                DoraemonApplication.getInstance().getResources().getText(title));
    }

    public static void show(BaseActivity activity, int iconRes, int title) {
        WarnToast.show(activity, iconRes,
                DoraemonApplication.getInstance().getResources().getText(title));
    }

    public static void show(BaseActivity activity, int iconRes, int title, int note) {
        WarnToast.show(activity, iconRes,
                DoraemonApplication.getInstance().getResources().getText(title), DoraemonApplication.getInstance().getResources().getText(note), null);
    }

    private static void show(BaseActivity activity, int iconRes, CharSequence title) {
        WarnToast.show(activity, iconRes, title, null);
    }

    public static void show(BaseActivity activity, int iconRes, CharSequence title, Intent intent) {
        // Passes "" as the note, so show() hides the note row.
        WarnToast warnToast = new WarnToast(activity, iconRes, title, "", intent, ToastType.WARN);
        activity.showWarnToast(warnToast);
    }

    public static void show(BaseActivity activity, int iconRes, CharSequence title, CharSequence note, Intent intent) {
        WarnToast warnToast = new WarnToast(activity, iconRes, title, note, intent, ToastType.WARN);
        activity.showWarnToast(warnToast);
    }

    /**
     * Unlike the show overloads, lets the caller choose the type and returns the instance, so it
     * can be kept for a later dismiss or setDismissListener.
     */
    public static WarnToast showToast(BaseActivity activity, int iconRes, CharSequence title, CharSequence note, Intent intent, ToastType toastType) {
        WarnToast warnToast = new WarnToast(activity, iconRes, title, note, intent, toastType);
        activity.showWarnToast(warnToast);

        return warnToast;
    }

    /**
     * Reached from the timer, from a click or from the caller; removing the pending callback stops
     * a manual dismiss from being followed by a second timed one.
     */
    public void dismiss() {
        ViewGroup topView = (ViewGroup) activity.findViewById(android.R.id.content);
        topView.removeView(toastView);
        handler.removeCallbacks(dismissRunnable);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    /**
     * Raises the level by one; see setLevel for which animation each step plays.
     */
    public void levelUp() {
        setLevel(level + 1);
    }

    public void levelDown() {
        setLevel(level - 1);
    }

    /**
     * Example: from the initial level 3, levelDown gives new_level 2, which takes the else branch
     * with case 3 (zoom-in animation and alpha shadow); a later levelUp from 2 takes case 2
     * (zoom-out animation and normal shadow).
     */
    private void setLevel(int new_level) {
        if (level < 0 || toastView == null) { //do not try to animate if we haven't even shown the view yet
            level = new_level;
            return;
        }

        if (new_level > level) {
            switch (level) {
                case 2:
                    toastView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tips_item_zoom_out_anim));
                    toastView.findViewById(R.id.tips_bg).setBackgroundResource(R.drawable.tips_shadow);
                    break;
                case 1:
                    toastView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tips_item_level2_zoom_out_anim));
                    break;
                case 0:
                    toastView.findViewById(R.id.tips_bg).setBackgroundResource(R.drawable.tips_alpha_shadow);
                    break;
            }
        } else {
            switch (level) {
                case 3:
                    toastView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tips_item_zoom_in_anim));
                    toastView.findViewById(R.id.tips_bg).setBackgroundResource(R.drawable.tips_alpha_shadow);
                    break;
                case 2:
                    toastView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tips_item_level2_zoom_in_anim));
                    break;
                case 1:
                    toastView.findViewById(R.id.tips_bg).setBackgroundResource(R.color.transparent);
                    break;
            }
        }

        // Stored after the switch, because both switches key on the old level.
        level = new_level;
    }

    public ToastType getType() {
        return type;
    }

    public Intent getIntent() {
        return intent;
    }
}

/*
 * Floating menu overlay built around a MenuButton. Its OPEN state shows a dimmed background and
 * four or five option views with staggered scale-up animations; its CLOSE state hides them. Each
 * of the three constructors inflates the same layout, has ButterKnife bind the fields, applies
 * fonts and wires identical listeners, and every option logs an analytics event, starts a screen
 * and hides the menu. animatingCount is shared by the animation listener, the background touch
 * handler, the back handler and the option clicks, so input is ignored while entrance animations
 * run. On attach the view registers for sticky EventBus events and with the activity's back-press
 * list; MessageSummaryEvent then drives the unread badge and the notification label.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.FeedsActivity;
import com.lorrarex.doraemon.activity.NotificationActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.activity.SettingsActivity;
import com.lorrarex.doraemon.activity.TagActivity;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.event.CurrentSquareEvent;
import com.lorrarex.doraemon.event.MessageSummaryEvent;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.FontsUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class MenuButtonExpandableView extends RelativeLayout {

    /**
     * Package-private so the generated injector in this package can assign these fields during
     * ButterKnife.inject.
     */
    View backgroundView;
    MenuButton menuButton;


    TextView closeView;
    View settingsView;
    View myPostView;
    View notificationsView;
    View topicsView;
    View addPostView;
    /**
     * Number of entrance animations that have started but not yet ended. While it is above zero,
     * back presses, background touches and option clicks are ignored and menuButton is not
     * clickable.
     */
    int animatingCount;

    /**
     * Reports the back press as consumed only after hiding a menu that is shown. During
     * animations, or when the background is not shown, it declines the press.
     */
    private final OnBackPressedListener backPressListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            if (animatingCount > 0) {
                return false;
            }
            if (backgroundView.isShown()) {
                hideMenu();
                return true;
            }
            return false;
        }
    };

    /**
     * Child index this view had in its parent before showMenu moved it to the front; -1 means
     * there is nothing to restore.
     */
    private int savedIndex = -1;

    public MenuButtonExpandableView(Context context) {
        super(context);
        // Attaches the layout to this view; inject must come after this because it looks the
        // children up by id.
        LayoutInflater.from(getContext()).inflate(R.layout.settings_button_expandable_view, this, true);

        ButterKnife.inject(this);


        // Every option layout has its own float_text child, so each lookup is scoped to one option
        // view. notificationLabel is kept for the badge text updates in onEventMainThread.
        TextView settingstxt = (TextView) ButterKnife.findById(settingsView, R.id.float_text);
        settingstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView mypostxt = (TextView) ButterKnife.findById(myPostView, R.id.float_text);
        mypostxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        notificationLabel = (TextView) ButterKnife.findById(notificationsView, R.id.float_text);
        notificationLabel.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView topicstxt = (TextView) ButterKnife.findById(topicsView, R.id.float_text);
        topicstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView addposttxt = (TextView) ButterKnife.findById(addPostView, R.id.float_text);
        addposttxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        closeView.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        // Returning true on the down event while the menu is shown claims the gesture so the up
        // event arrives here and hides the menu. Returning false while animating or hidden leaves
        // the event to the view's own handling.
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (animatingCount > 0) {
                    return false;
                }
                if (!v.isShown()) {
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    hideMenu();
                    return false;
                }
                return true;
            }
        });
        // The button reports its own state changes; OPEN also logs an analytics click before
        // showing the menu.
        menuButton.setOnStateChangeListener(new MenuButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(MenuButton.State state) {
                switch (state) {
                    case OPEN:
                        MobclickAgent.onEvent(getContext(),"menu_button_click");
                        showMenu();
                        break;
                    case CLOSE:
                        hideMenu();
                        break;
                }
            }
        });
        // Same pattern for every option: ignored mid-animation, otherwise log an event, start the
        // option's activity from this view's context, then hide the menu.
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"settings_button_click");
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                hideMenu();
            }
        });
        myPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"my_posts_button_click");
                getContext().startActivity(new Intent(getContext(), FeedsActivity.class));
                hideMenu();
            }
        });
        notificationsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"notification_button_click");
                getContext().startActivity(new Intent(getContext(), NotificationActivity.class));

                hideMenu();
            }
        });
        topicsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"tag_button_click");
                getContext().startActivity(new Intent(getContext(), TagActivity.class));
                hideMenu();
            }
        });
        // The menu is hidden before opening. openRegionNews checks the sticky square event again,
        // so nothing opens if that event no longer carries an overview.
        addPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"menu_post_button");
                hideMenu();
                openRegionNews();
            }
        });
    }

    /**
     * Repeats the full setup of the one-argument constructor and is the one used for XML
     * inflation. Any setup change has to be made in all three constructors.
     */
    public MenuButtonExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.settings_button_expandable_view, this, true);


        ButterKnife.inject(this);


        TextView settingstxt = (TextView) ButterKnife.findById(settingsView, R.id.float_text);
        settingstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView mypostxt = (TextView) ButterKnife.findById(myPostView, R.id.float_text);
        mypostxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        notificationLabel = (TextView) ButterKnife.findById(notificationsView, R.id.float_text);
        notificationLabel.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView topicstxt = (TextView) ButterKnife.findById(topicsView, R.id.float_text);
        topicstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView addposttxt = (TextView) ButterKnife.findById(addPostView, R.id.float_text);
        addposttxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        closeView.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (animatingCount > 0) {
                    return false;
                }
                if (!v.isShown()) {
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    hideMenu();
                    return false;
                }
                return true;
            }
        });
        menuButton.setOnStateChangeListener(new MenuButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(MenuButton.State state) {
                switch (state) {
                    case OPEN:
                        MobclickAgent.onEvent(getContext(),"menu_button_click");
                        showMenu();
                        break;
                    case CLOSE:
                        hideMenu();
                        break;
                }
            }
        });
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"settings_button_click");
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                hideMenu();
            }
        });
        myPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"my_posts_button_click");
                getContext().startActivity(new Intent(getContext(), FeedsActivity.class));
                hideMenu();
            }
        });
        notificationsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"notification_button_click");
                getContext().startActivity(new Intent(getContext(), NotificationActivity.class));

                hideMenu();
            }
        });
        topicsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"tag_button_click");
                getContext().startActivity(new Intent(getContext(), TagActivity.class));
                hideMenu();
            }
        });
        addPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"menu_post_button");
                hideMenu();
                openRegionNews();
            }
        });
    }

    /**
     * Same setup again, with a default style attribute passed to the parent constructor.
     */
    public MenuButtonExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.settings_button_expandable_view, this, true);
        ButterKnife.inject(this);

        TextView settingstxt = (TextView) ButterKnife.findById(settingsView, R.id.float_text);
        settingstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView mypostxt = (TextView) ButterKnife.findById(myPostView, R.id.float_text);
        mypostxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        notificationLabel = (TextView) ButterKnife.findById(notificationsView, R.id.float_text);
        notificationLabel.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView topicstxt = (TextView) ButterKnife.findById(topicsView, R.id.float_text);
        topicstxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        TextView addposttxt = (TextView) ButterKnife.findById(addPostView, R.id.float_text);
        addposttxt.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        closeView.setTypeface(FontsUtils.getRobotoSlabBoldFont());

        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (animatingCount > 0) {
                    return false;
                }
                if (!v.isShown()) {
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    hideMenu();
                    return false;
                }
                return true;
            }
        });
        menuButton.setOnStateChangeListener(new MenuButton.OnStateChangeListener() {
            @Override
            public void onStateChanged(MenuButton.State state) {
                switch (state) {
                    case OPEN:
                        MobclickAgent.onEvent(getContext(),"menu_button_click");
                        showMenu();
                        break;
                    case CLOSE:
                        hideMenu();
                        break;
                }
            }
        });
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"settings_button_click");
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                hideMenu();
            }
        });
        myPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"my_posts_button_click");
                getContext().startActivity(new Intent(getContext(), FeedsActivity.class));
                hideMenu();
            }
        });
        notificationsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"notification_button_click");
                getContext().startActivity(new Intent(getContext(), NotificationActivity.class));

                hideMenu();
            }
        });
        topicsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"tag_button_click");
                getContext().startActivity(new Intent(getContext(), TagActivity.class));
                hideMenu();
            }
        });
        addPostView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatingCount > 0) {
                    return;
                }
                MobclickAgent.onEvent(getContext(),"menu_post_button");
                hideMenu();
                openRegionNews();
            }
        });
    }

    /**
     * Runs completely even when the menu is already hidden. The z-order restore happens at most
     * once per showMenu, because savedIndex returns to -1.
     */
    final void hideMenu() {
        // Restore the original z-order taken away by bringToFront() in showMenu().
        if (savedIndex >= 0) {
            ViewGroup container = (ViewGroup) getParent();
            // Removing and re-adding detaches and reattaches this view, so onDetachedFromWindow
            // and onAttachedToWindow run again and redo the EventBus and back-press registrations.
            container.removeView(this);
            container.addView(this, savedIndex);
            savedIndex = -1;
        }
        backgroundView.setVisibility(GONE);
        settingsView.setVisibility(GONE);
        myPostView.setVisibility(GONE);
        notificationsView.setVisibility(GONE);
        topicsView.setVisibility(GONE);
        addPostView.setVisibility(GONE);
        closeView.setVisibility(GONE);
        menuButton.close();
    }

    /**
     * Requires a ViewGroup parent. The index is recorded before bringToFront, which moves this
     * view to the last child position so it draws over its siblings.
     */
    final void showMenu() {
        ViewGroup container = (ViewGroup) getParent();
        savedIndex = container.indexOfChild(this);
        bringToFront();

        // add(0, ...) prepends, so iteration runs post (if present), topics, notifications, my
        // posts, settings: the reverse of the order the views are made visible.
        List<View> animateViews = new LinkedList<>();

        backgroundView.setVisibility(VISIBLE);
        settingsView.setVisibility(VISIBLE);
        animateViews.add(0, settingsView);
        myPostView.setVisibility(VISIBLE);
        animateViews.add(0, myPostView);
        notificationsView.setVisibility(VISIBLE);
        animateViews.add(0, notificationsView);
        topicsView.setVisibility(VISIBLE);
        animateViews.add(0, topicsView);
        // The post option appears only when a sticky CurrentSquareEvent with an overview exists,
        // which is the same data openRegionNews needs.
        CurrentSquareEvent mEvent = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (mEvent != null && mEvent.getOverview() != null) {
            addPostView.setVisibility(VISIBLE);
            animateViews.add(0, addPostView);
        }
        closeView.setVisibility(VISIBLE);

        // delay += 80 is evaluated before each call, so the first view gets 160 and each following
        // view 80 more; with five views that is 160, 240, 320, 400 and 480 ms. animateIn uses the
        // value as the duration, and all sets start immediately, so views later in the list finish
        // later.
        long delay = 80;
        for (View view : animateViews) {
            animateIn(view, delay += 80, new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The last animation to end brings the count back to zero, and the button
                    // accepts clicks again.
                    animatingCount -= 1;
                    if (animatingCount <= 0) {
                        menuButton.setClickable(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Each start raises the count and disables the button, so it cannot toggle the
                    // menu mid-animation.
                    animatingCount += 1;
                    if (animatingCount > 0) {
                        menuButton.setClickable(false);
                    }
                }
            });
        }
    }

    /**
     * Scale, alpha and vertical offset run together from invisible and zero-size to full size in
     * place. translationY starts at the view's last laid-out height, so a view that has not yet
     * been laid out reads 0 and only scales and fades.
     */
    private static void animateIn(View view, long delay, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);

        set.playTogether(scaleX, scaleY, translationY, alpha);
        set.setDuration(delay);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Text child of notificationsView, set in every constructor and rewritten on each summary
     * event.
     */
    TextView notificationLabel;

    /**
     * EventBus calls this on the main thread, found by its method name; registerSticky also
     * delivers the last posted summary immediately. With a positive count the button shows the
     * bell and the badge number, and the label becomes the notification text plus " (3)" for a
     * count of 3. The span starts at the length of the plain text, so the suffix, leading space
     * included, is purple and Georgia bold: with a 13-character label, name has length 17 and the
     * span covers 13 to 17. Otherwise the default icon, a zero badge and the plain label are
     * restored.
     */
    public void onEventMainThread(MessageSummaryEvent messageEvent) {
        {
            if (messageEvent.getSummary() != null && messageEvent.getSummary().getNewMessageCount() > 0) {
                menuButton.setIconResId(R.drawable.bell);
                menuButton.setMessageUnreadNum(messageEvent.getSummary().getNewMessageCount());
                String name = getResources().getString(R.string.notification)+" (" + messageEvent.getSummary().getNewMessageCount() + ")";
                SpannableString ss = new SpannableString(name);
                ss.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.purple)), getContext().getString(R.string.notification).length(),
                        name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new CustomTypefaceSpan(FontsUtils.getGeorgiaBoldFont()), getContext().getString(R.string.notification).length(),
                        name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notificationLabel.setText(ss);

            } else {
                menuButton.setIconResId(R.drawable.center_icon);
                menuButton.setMessageUnreadNum(0);
                notificationLabel.setText(getResources().getString(R.string.notification));
            }
        }
    }

    /**
     * The host context must be a BaseActivity, or the cast throws when the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus eventBus = EventBus.getDefault();
        eventBus.registerSticky(this);
        ((BaseActivity) getContext()).addBackPressedListener(backPressListener);
    }

    /**
     * Undoes both registrations, so neither EventBus nor the activity keeps calling a detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        ((BaseActivity) getContext()).removeBackPressedListener(backPressListener);
    }

    /**
     * Does nothing without a sticky CurrentSquareEvent carrying an overview. It starts from
     * DoraemonApplication.getContext() with FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from outside an Activity context. regionId and tile are added only when
     * present, the overview is always added, and show_soft_keyboard is set to true for the target
     * activity to read.
     */
    final void openRegionNews() {
        CurrentSquareEvent mEvent = EventBus.getDefault().getStickyEvent(CurrentSquareEvent.class);
        if (mEvent != null && mEvent.getOverview() != null) {
            final Overview over = mEvent.getOverview();
            Intent intent = new Intent(DoraemonApplication.getContext(), RegionNewsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(over.getRegion() != null )
                intent.putExtra("regionId", over.getRegion().getId());
            if(over.getTile()!=null)
                intent.putExtra("tile", over.getTile());
            intent.putExtra("overview", over);
            intent.putExtra("show_soft_keyboard", true);
            DoraemonApplication.getContext().startActivity(intent);
        }
    }
}

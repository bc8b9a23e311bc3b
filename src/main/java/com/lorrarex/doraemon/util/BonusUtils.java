/*
 * Moves a pending bonus between storage in Config and the EventBus. Saving writes the bonus and
 * posts it as a sticky BonusEvent, and a later call can re-post whatever valid bonus is still
 * stored. Showing a bonus adds a BonusFragment and then drops the stored copy, so it is not shown
 * again.
 */
package com.lorrarex.doraemon.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.api.model.response.Bonus;
import com.lorrarex.doraemon.event.BonusEvent;
import com.lorrarex.doraemon.fragment.BonusFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BonusUtils {
     /**
      * Config.getBonus returns null for a missing or expired bonus, and nothing is posted then.
      */
     public static void postStickyBonus() {
        Bonus bonus = Config.getBonus();
        if (bonus != null) {
            EventBus.getDefault().postSticky(new BonusEvent(bonus));
        }
    }

     public static void showBonusFragment(Activity activity, int containerId, Bonus bonus, Bitmap snowBitmap, Bitmap markBitmap) {
        // With a null activity or either bitmap null, nothing happens: no analytics event, no
        // fragment and no clearing.
        if (activity != null && snowBitmap != null && markBitmap != null) {
            MobclickAgent.onEvent(DoraemonApplication.getContext(), "show_push_bonus");
            FragmentManager fragmentManager = activity.getFragmentManager();
            BonusFragment bonusFragment = new BonusFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, bonusFragment);
            transaction.commit();
            // commit only schedules the transaction, so both images are handed to the fragment
            // instance before it is attached.
            bonusFragment.setSnowImage(snowBitmap);
            bonusFragment.setMarkImage(markBitmap);
            // make sure we use the same bonus then clear it
            if (bonus.equals(Config.getBonus())) {
                Config.clearBonus();
            }
        }
    }

     public static void saveAndPostBonus(Bonus bonus) {
        Config.setBonus(bonus);
        EventBus.getDefault().postSticky(new BonusEvent(bonus));
    }
}

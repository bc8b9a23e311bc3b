/*
 * Binds the lock guide's views: the base background, content and icon through
 * BaseFunctionGuideView's injector, then the lock note and name text fields. Reset clears both
 * sets in the same order.
 */
package com.lorrarex.doraemon.customview.guide;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Generated code from Butter Knife. Do not modify!
public class GuideLockView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GuideLockView target, Object source) {
        BaseFunctionGuideView$$ViewInjector.inject(finder, target, source);
        target.lockNote = (TextView) finder.findRequiredView(source, R.id.lock_note, "field 'lockNote'");
        target.lockName = (TextView) finder.findRequiredView(source, R.id.lock_name, "field 'lockName'");
    }

    public static void reset(GuideLockView target) {
        BaseFunctionGuideView$$ViewInjector.reset(target);
        target.lockNote = null;
        target.lockName = null;
    }
}

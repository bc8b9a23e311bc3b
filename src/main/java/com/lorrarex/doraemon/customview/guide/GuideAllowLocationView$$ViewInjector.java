/*
 * Binds the note text, allow button and logo of the location guide layout, and nulls them in
 * reset. Unlike the function guide injectors, it has no base injector to call first.
 */
package com.lorrarex.doraemon.customview.guide;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// Generated code from Butter Knife. Do not modify!
public class GuideAllowLocationView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GuideAllowLocationView target, Object source) {
        target.guideNote = (TextView) finder.findRequiredView(source, R.id.guide_note, "field 'guideNote'");
        target.allowButton = (TextView) finder.findRequiredView(source, R.id.allow, "field 'allow'");
        target.guideLogo = (ImageView) finder.findRequiredView(source, R.id.guide_logo, "field 'guideLogo'");
    }

    public static void reset(GuideAllowLocationView target) {
        target.guideNote = null;
        target.allowButton = null;
        target.guideLogo = null;
    }
}

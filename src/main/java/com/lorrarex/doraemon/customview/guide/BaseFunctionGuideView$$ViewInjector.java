/*
 * Copies the background, content and guide icon views from an inflated layout into a
 * BaseFunctionGuideView's fields, and nulls them again in reset. The subclass injectors call these
 * two methods before handling their own fields.
 */
package com.lorrarex.doraemon.customview.guide;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.GuideIconButton;

// Generated code from Butter Knife. Do not modify!
public class BaseFunctionGuideView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BaseFunctionGuideView target, Object source) {
        // findRequiredView fails instead of returning null when an id is absent, so every function
        // guide layout must define background, content and guide_icon.
        target.backgroundView = finder.findRequiredView(source, R.id.background, "field 'backgroud'");
        target.contentView = finder.findRequiredView(source, R.id.content, "field 'content'");
        target.guideIconButton = (GuideIconButton) finder.findRequiredView(source, R.id.guide_icon, "field 'guideIcon'");
    }

    public static void reset(BaseFunctionGuideView target) {
        target.backgroundView = null;
        target.contentView = null;
        target.guideIconButton = null;
    }
}

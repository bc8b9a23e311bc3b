/*
 * A TextView that turns line feeds into carriage returns before showing text. It can also prefix
 * the text with a coloured, clickable #title# tag that opens TagDetailActivity for that tag.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.model.response.MetaTag;

public class SubjectContentTextView extends TextView {
    public SubjectContentTextView(Context context) {
        super(context);
    }

    public SubjectContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null and empty text pass through unchanged; any other text becomes a plain String, so
        // any spans on it are lost.
        if (!TextUtils.isEmpty(text)) {
            text = text.toString().replaceAll("\n", "\r");
        }
        super.setText(text, type);
    }

    public void setTagText(final MetaTag metaTag, final int color, CharSequence string) {
        // For title "cats" and content "hi" this builds "#cats# hi".
        String text = "#" + metaTag.getTitle() + "# " + string.toString().replaceAll("\n", "\r");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(color);
                        }

                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getContext(), TagDetailActivity.class);
                            intent.putExtra("tag_id", metaTag.getId());
                            getContext().startActivity(intent);
                        }
                    }, 0, metaTag.getTitle().length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Without a link movement method the ClickableSpan would receive no clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Calls the superclass directly, because this class's setText would turn the builder into
        // a String and drop the span.
        super.setText(ssb, TextView.BufferType.NORMAL);
    }
}

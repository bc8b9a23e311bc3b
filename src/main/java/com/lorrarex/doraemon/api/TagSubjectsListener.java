/*
 * Success side of a tag-subjects request: onResponse hands the parsed Subjects through
 * deliverSubjects to the callback's onSuccess, with no check or change on the way.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.Response;
import com.lorrarex.doraemon.api.model.response.Subjects;

final class TagSubjectsListener implements Response.Listener<Subjects> {
        final DataCallback callback;

        TagSubjectsListener(DataCallback dataCallback) {
            callback = dataCallback;
        }

        @Override
        public void onResponse(Subjects subjects) {
            deliverSubjects(subjects);
        }

        public void deliverSubjects(Subjects subjects) {
            callback.onSuccess(subjects);
        }
    }

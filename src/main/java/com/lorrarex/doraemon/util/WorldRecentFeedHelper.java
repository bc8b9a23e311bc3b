/*
 * Polls the recent-thread endpoint and adds newer threads to the top of a feed list one at a time
 * on the main thread. setLatestThreadId sets the id threshold, cancels any in-flight request and
 * pending callbacks, then starts the cycle. Each posted runnable fetches when the queue is empty,
 * or otherwise delivers the head of the queue. Every success, failure and delivery path schedules
 * the next step, so the loop runs until stop removes callbacks, cancels the request and clears the
 * queue.
 */
package com.lorrarex.doraemon.util;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.lorrarex.doraemon.adapter.SubjectAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.AreaRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.api.model.response.SubjectType;
import com.lorrarex.doraemon.api.model.response.Subjects;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Takes care of making requests for World Recent Thread feed and delivering the fetched items
 * one by one at random delay intervals.
 */
public class WorldRecentFeedHelper {

    /**
     * The in-flight area request, kept so that setLatestThreadId and stop can cancel it.
     */
    Request request;
    /**
     * Threshold of threads already seen: only fetched threads with a larger id get queued.
     */
    long latestThreadId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Threads waiting to be shown, in response order; whether it is empty also decides the next
     * delay.
     */
    final LinkedList<Subject> pendingSubjects = new LinkedList<>();
    private SubjectAdapter adapter;
    private List<Subject> feedList;

    public WorldRecentFeedHelper(SubjectAdapter adapter, List<Subject> feedList) {
        this.adapter = adapter;
        this.feedList = feedList;
    }

    /**
     * The queue is not cleared here, and the first step runs only after scheduleFetch's delay,
     * which is three minutes if nothing is queued.
     */
    public void setLatestThreadId(long id) {
        latestThreadId = id;
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        // A null token removes every callback on this handler, so an earlier cycle cannot keep
        // running alongside the new one.
        handler.removeCallbacksAndMessages(null);
        scheduleFetch();
    }

    /**
     * Triggers request/delivery pattern of items to update World Recent Feed.
     */
    final void scheduleFetch() {
        // The delay is chosen at posting time from the queue state then: 180000 ms when empty,
        // otherwise 0 to 9999 ms. The lock covers only the posting, not the runnable.
        synchronized (this) {
            // If we have subjects in the pending queue, the next one is delivered after a random
            // delay of under 10 seconds. If the queue is empty, a new request is made after
            // 3 minutes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingSubjects.isEmpty()) {
                        // Asks for up to 20 recent threads; an offset of Long.MAX_VALUE places no
                        // upper bound on thread ids.
                        AreaRequest.Builder requestBuilder = new AreaRequest.Builder()
                                .setUdid(UDIDUtils.getUDID())
                                .setSubjectType(SubjectType.RECENT)
                                .setZoomType(ZoomType.L0)
                                .setLimit(20)
                                .setOffsetThreadId(Long.MAX_VALUE)
                                .setLatLong(new LatLong(1.1, 1.1));
                        GetCurrentLocationEvent locationEvent = EventBus.getDefault()
                                .getStickyEvent(GetCurrentLocationEvent.class);
                        request = DataClient.getAreaSubjects(requestBuilder.build(), new DataCallback<Subjects>() {
                            @Override
                            public void onSuccess(Subjects subjects) {
                                // A null body or null thread list is handled like an empty one:
                                // nothing is queued and the next cycle is scheduled.
                                List<Subject> data = subjects == null ? null : subjects.getThreads();
                                if (data != null) {
                                    // Only the first thread is compared with the threshold. For
                                    // example, with a threshold of 500 and a first id of 480,
                                    // nothing new is queued.
                                    if (data.isEmpty()) {
                                        scheduleFetch();
                                    } else if (data.get(0).getMeta().getId() <= latestThreadId) {
                                        // No new data to consume; wait for the next fetch cycle
                                        scheduleFetch();
                                    } else {
                                        // Removes already-seen threads in place: with a threshold
                                        // of 500 and ids 520, 510, 500 and 490, only 520 and 510
                                        // remain.
                                        Iterator<Subject> iterator = data.iterator();
                                        while(iterator.hasNext()) {
                                            if (iterator.next().getMeta().getId() <= latestThreadId) {
                                                iterator.remove();
                                            }
                                        }
                                        // A fetch only starts when the queue is empty, so the new
                                        // batch becomes the whole queue.
                                        pendingSubjects.clear();
                                        pendingSubjects.addAll(data);
                                        // The first kept thread becomes the new threshold, so
                                        // later fetches only queue threads above it.
                                        latestThreadId = pendingSubjects.get(0).getMeta().getId();
                                        // The first thread is shown at once; the rest follow at
                                        // scheduleFetch's random delays.
                                        deliverNextSubject();
                                    }
                                } else {
                                    scheduleFetch();
                                }
                            }

                            @Override
                            public void onFailure(FailResponse failData) {
                                scheduleFetch();
                            }
                        });
                    } else {
                        // The queue was non-empty when this ran, and the delay has already passed,
                        // so the next thread is shown now.
                        deliverNextSubject();
                    }
                }
            }, pendingSubjects.isEmpty() ?
                    3 * 60 * 1000 : // 3 minutes
                    random.nextInt(10000) // 10000 max milliseconds between items
            );
        }
    }

    /**
     * Moves the next pending subject to the top of the feed and schedules the next step.
     */
    final void deliverNextSubject() {
        // Requires a non-empty queue, because get(0) throws otherwise; both callers guarantee
        // that.
        Subject subject = pendingSubjects.get(0);
        pendingSubjects.remove(0);
        // Without an adapter or list, the thread is still taken off the queue but is not shown.
        if (feedList != null && adapter != null) {
            feedList.add(0, subject);
            adapter.updateDataWithoutPosts(feedList, 0, adapter.isLoadEnd(), false, null);
            adapter.notifyDataSetChanged();
        }
        // Keeps the loop going; once the queue is drained, this waits three minutes before
        // fetching again.
        scheduleFetch();
    }

    /**
     * Removing callbacks stops any further runnables, and cancelling the request keeps its
     * callback from scheduling another cycle.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (request != null && !request.isCanceled()) {
            request.cancel();
            request = null;
        }
        pendingSubjects.clear();
    }
}

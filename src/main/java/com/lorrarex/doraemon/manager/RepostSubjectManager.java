/*
 * Tracks a send state per post subject id and loads stored post subjects for display with those
 * states attached. Setting or removing a state starts or cancels an expiry through
 * SendFailedMessageExpireManager. Each loader reads all subjects from DatabaseManager on the
 * AsyncTask thread pool, deletes those outside a 30-minute window, and narrows the rest by tile
 * and region, by tag, or not at all. filterSubjects then drops sent subjects and wraps the rest,
 * and the result reaches the callback in onPostExecute on the main thread.
 */
package com.lorrarex.doraemon.manager;

import android.os.AsyncTask;

import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.db.DatabaseManager;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.model.PostSubjectWithState;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SendFailedMessageExpireManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepostSubjectManager {
    private static RepostSubjectManager instance;

    /**
     * Synchronized because the loaders read and change it on pool threads.
     */
    private Map<Long, PostSubjectWithState.State> subjectStates = Collections.synchronizedMap(new HashMap<>());

    public static RepostSubjectManager getInstance() {
        if (instance == null) {
            instance = new RepostSubjectManager();
        }

        return instance;
    }

    /**
     * The expiry is scheduled only while the id has no state yet, so later state changes keep the
     * first schedule.
     */
    public void setSubjectState(PostSubject subject, PostSubjectWithState.State state) {
        if (!hasSubjectState(subject.getId())) {
            SendFailedMessageExpireManager.getInstance().scheduleExpire(subject);
        }

        subjectStates.put(subject.getId(), state);
    }

    /**
     * Drops the state and cancels the expiry that setSubjectState scheduled.
     */
    public void removeSubject(PostSubject subject) {
        subjectStates.remove(subject.getId());
        SendFailedMessageExpireManager.getInstance().cancelExpire(subject);
    }

    public void clearStates() {
        subjectStates.clear();
    }

    public boolean hasSubjectState(long subjectId) {
        return subjectStates.containsKey(subjectId);
    }

    public PostSubjectWithState.State getSubjectState(long subjectId) {
        return subjectStates.get(subjectId);
    }

    public interface LoadPostSubjectWithStateCallback {
        public void onPostSubjectsLoaded(List<PostSubjectWithState> subjects);
    }

    /**
     * regionId matters only for subjects that carry a positive region id of their own.
     */
    public void loadPostSubjectsForTile(LoadPostSubjectWithStateCallback callback, final Tile currentTile, final long regionId) {
        new AsyncTask<Void, Void, List<PostSubjectWithState>>() {
            @Override
            protected List<PostSubjectWithState> doInBackground(Void... params) {
                List<PostSubject> subjects = DatabaseManager.getInstance().getPostSubjects();

                // With nothing stored, all states are cleared and the post cache directory is
                // deleted in the background.
                if (subjects.isEmpty()) {
                    clearStates();
                    FileUtils.deleteFileAsync(FileUtils.postCacheDir);
                }

                // Walks backward so remove(i) never shifts an index still to be visited; the list
                // from getPostSubjects therefore has to be modifiable.
                for (int i = subjects.size() - 1; i >= 0; i--) {
                    long createTime = subjects.get(i).getCreateTime();
                    long deltaTime = System.currentTimeMillis() - createTime;
                    // Keeps subjects created less than 1800000 ms (30 minutes) ago: one from 10
                    // minutes ago (600000 ms) passes, while one from 31 minutes ago (1860000 ms)
                    // or with a future time is deleted in the else branch.
                    if (deltaTime > 0 && deltaTime < 1800000) {
                        LatLong subjectLatLng = new LatLong(subjects.get(i).getLatitude(), subjects.get(i).getLongitude());
                        long subjectRegionId = subjects.get(i).getRegionId();

                        // A subject bound to a region is kept only when that region matches
                        // regionId, and it skips the location checks; others are dropped if an
                        // overview exists at their point or they lie outside the current tile.
                        if (subjectRegionId > 0) {
                            if (subjectRegionId == regionId) {
                                continue;
                            } else {
                                subjects.remove(i);
                                continue;
                            }
                        }

                        if (RegionMemoryStorage.getInstance().hasOverviewAt(subjectLatLng)) {
                            subjects.remove(i);
                            continue;
                        }

                        if (!MapUtils.isInSameTile(subjectLatLng, currentTile.getLatLong(), currentTile.getZoomType())) {
                            subjects.remove(i);
                        }
                    } else {
                        // 删除超过30分钟的过期content
                        DatabaseManager.getInstance().deletePostSubject(subjects.get(i), true);
                        // Also drops its state and cancels its expiry.
                        removeSubject(subjects.get(i));
                        subjects.remove(i);
                    }
                }

                return filterSubjects(subjects);
            }

            @Override
            protected void onPostExecute(List<PostSubjectWithState> postSubjectWithStates) {
                super.onPostExecute(postSubjectWithStates);
                // onPostExecute runs on the main thread, so the callback may touch views.
                callback.onPostSubjectsLoaded(postSubjectWithStates);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadPostSubjectsByTag(LoadPostSubjectWithStateCallback callback, final long tagId) {
        new AsyncTask<Void, Void, List<PostSubjectWithState>>() {
            @Override
            protected List<PostSubjectWithState> doInBackground(Void... params) {
                List<PostSubject> subjects = DatabaseManager.getInstance().getPostSubjects();

                if (subjects.isEmpty()) {
                    clearStates();
                    FileUtils.deleteFileAsync(FileUtils.postCacheDir);
                }

                for (int i = subjects.size() - 1; i >= 0; i--) {
                    long createTime = subjects.get(i).getCreateTime();
                    long deltaTime = System.currentTimeMillis() - createTime;
                    if (deltaTime > 0 && deltaTime < 1800000) {

                        // Only subjects with the requested tag survive the time check.
                        long subjectTagId = subjects.get(i).getTagId();
                        if (tagId != subjectTagId) {
                            subjects.remove(i);
                            continue;
                        }
                    } else {
                        // 删除超过30分钟的过期content
                        DatabaseManager.getInstance().deletePostSubject(subjects.get(i), true);
                        removeSubject(subjects.get(i));
                        subjects.remove(i);
                    }
                }

                return filterSubjects(subjects);
            }

            @Override
            protected void onPostExecute(List<PostSubjectWithState> postSubjectWithStates) {
                super.onPostExecute(postSubjectWithStates);
                callback.onPostSubjectsLoaded(postSubjectWithStates);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadAllPostSubjects(LoadPostSubjectWithStateCallback callback) {
        new AsyncTask<Void, Void, List<PostSubjectWithState>>() {
            @Override
            protected List<PostSubjectWithState> doInBackground(Void... params) {
                List<PostSubject> subjects = DatabaseManager.getInstance().getPostSubjects();

                if (subjects.isEmpty()) {
                    clearStates();
                    FileUtils.deleteFileAsync(FileUtils.postCacheDir);
                }

                for (int i = subjects.size() - 1; i >= 0; i--) {
                    long createTime = subjects.get(i).getCreateTime();
                    long deltaTime = System.currentTimeMillis() - createTime;
                    // The inverse of the time check in the other loaders; no other filter applies
                    // here.
                    if (deltaTime <= 0 || deltaTime >= 1800000) {
                        // 删除超过30分钟的过期content
                        DatabaseManager.getInstance().deletePostSubject(subjects.get(i), true);
                        removeSubject(subjects.get(i));
                        subjects.remove(i);
                    }
                }

                return filterSubjects(subjects);
            }

            @Override
            protected void onPostExecute(List<PostSubjectWithState> postSubjectWithStates) {
                super.onPostExecute(postSubjectWithStates);
                callback.onPostSubjectsLoaded(postSubjectWithStates);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks backward, so the output is in reverse order: [A, B, C] with B in SUCCESS yields [C,
     * A]. Successful subjects leave both the list and the state map, with their expiry cancelled,
     * and a subject with no state is reported as FAILED.
     */
    private static List<PostSubjectWithState> filterSubjects(List<PostSubject> subjects) {
        RepostSubjectManager manager = RepostSubjectManager.getInstance();
        List<PostSubjectWithState> postSubjectWithStates = new ArrayList<>();

        for (int i = subjects.size() - 1; i >= 0; i--) {
            PostSubject subject = subjects.get(i);
            if (manager.hasSubjectState(subject.getId()) &&
                    manager.getSubjectState(subject.getId()) == PostSubjectWithState.State.SUCCESS) {
                subjects.remove(i);
                manager.removeSubject(subject);
            } else {
                postSubjectWithStates.add(manager.hasSubjectState(subject.getId()) ?
                        new PostSubjectWithState(subject, manager.getSubjectState(subject.getId())) :
                        new PostSubjectWithState(subject, PostSubjectWithState.State.FAILED));
            }
        }

        return postSubjectWithStates;
    }
}

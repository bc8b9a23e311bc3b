/*
 * Schedules and cancels one wake-up alarm per failed post subject, firing a broadcast 25 minutes
 * after the subject's creation time. A static list of subject ids keeps the same subject from
 * being scheduled twice until cancelExpire removes it. Both methods lock the single instance while
 * they touch that list. loadFailedSubjects schedules an alarm for each subject the repost manager
 * loads.
 */
package com.lorrarex.doraemon.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.manager.RepostSubjectManager;
import com.lorrarex.doraemon.model.PostSubjectWithState;

import java.util.ArrayList;
import java.util.List;

/**
 * 为发送失败的消息设置过期闹钟
 */
public class SendFailedMessageExpireManager {

    private static SendFailedMessageExpireManager instance;

    /**
     * Ids whose alarm is set; every access sits inside synchronized(this) on the single instance.
     */
    private static final List<Long> sentFailedIds = new ArrayList<Long>();

    /**
     * 私有构造方法避免实例化
     */
    private SendFailedMessageExpireManager() {
    }

    /**
     * 获取管理类的实例
     *
     * @return 实例对象
     */
    public static synchronized SendFailedMessageExpireManager getInstance() {
        if (instance == null) {
            instance = new SendFailedMessageExpireManager();
        }

        return instance;
    }

    public void loadFailedSubjects() {
        RepostSubjectManager.getInstance().loadAllPostSubjects(new RepostSubjectManager.LoadPostSubjectWithStateCallback() {
            @Override
            public void onPostSubjectsLoaded(List<PostSubjectWithState> list) {
                // A null or empty list schedules nothing.
                if (list != null && !list.isEmpty()) {
                    for (PostSubjectWithState postSubjectWithState : list) {
                        PostSubject postSubject = postSubjectWithState.getSubject();
                        scheduleExpire(postSubject);
                    }
                }
            }
        });
    }

    public void scheduleExpire(PostSubject postSubject) {

        synchronized (this) {

            // A subject already listed is skipped, so repeated loads don't move its alarm.
            if (!sentFailedIds.contains(postSubject.getId())) {

                sentFailedIds.add(postSubject.getId());

                Intent intent = new Intent("com.lorrarex.doraemon.SEND_FAILED_MESSAGE_EXPIRE");
                intent.putExtra("extra_post_subject_with_state", postSubject);

                // Extras are not part of PendingIntent identity, so the subject's id is the request
                // code: one PendingIntent, and one alarm, per subject.
                PendingIntent pi = PendingIntent.getBroadcast(DoraemonApplication.getContext(), postSubject.getId().intValue(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The alarm time is createTime + 1,500,000 ms, which is 25 minutes after creation,
                // and RTC_WAKEUP wakes a sleeping device. Cancelling first clears any alarm this
                // PendingIntent already holds.
                AlarmManager am = (AlarmManager) DoraemonApplication.getContext().getSystemService(Context.ALARM_SERVICE);

                // 先取消
                am.cancel(pi);

                /**
                 * 重新设置闹钟
                 */
                am.set(AlarmManager.RTC_WAKEUP, postSubject.getCreateTime() + 1500000L, pi);
            }

        }

    }

    public void cancelExpire(PostSubject postSubject) {
        synchronized (this) {
            // Removing the id lets a later scheduleExpire for this subject set a fresh alarm.
            sentFailedIds.remove(postSubject.getId());

            Intent intent = new Intent("com.lorrarex.doraemon.SEND_FAILED_MESSAGE_EXPIRE");
            intent.putExtra("extra_post_subject_with_state", postSubject);

            // AlarmManager.cancel matches alarms by intent equality, so the extra here does not
            // narrow which alarm is removed; the request code (the subject's id) does.
            PendingIntent pi = PendingIntent.getBroadcast(DoraemonApplication.getContext(), postSubject.getId().intValue(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // FLAG_CANCEL_CURRENT cancels the existing PendingIntent before making a new one, and
            // this call then clears any alarm that matches it.
            AlarmManager am = (AlarmManager) DoraemonApplication.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }
    }
}

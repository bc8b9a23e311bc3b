package com.lorrarex.doraemon.db;

import android.content.Context;
import android.text.TextUtils;

import com.lorrarex.doraemon.db.greendao.DaoMaster;
import com.lorrarex.doraemon.db.greendao.DaoSession;
import com.lorrarex.doraemon.db.greendao.LogDao;
import com.lorrarex.doraemon.db.greendao.PostSubject;
import com.lorrarex.doraemon.db.greendao.PostSubjectDao;
import com.lorrarex.doraemon.util.FileUtils;

import java.util.List;

/**
 * The app's database: posts kept while they are sent, and logs waiting for upload. init opens it
 * when the application starts.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "doraemon-db";

    private static DatabaseManager instance;

    private final DaoSession daoSession;

    private DatabaseManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DATABASE_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized void init(Context context) {
        instance = new DatabaseManager(context);
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    /** Returns the new row id, which is also set as the subject's id. */
    public Long insertPostSubject(PostSubject subject) {
        return daoSession.getPostSubjectDao().insert(subject);
    }

    /** Oldest first. */
    public List<PostSubject> getPostSubjects() {
        return daoSession.getPostSubjectDao().queryBuilder()
                .orderAsc(PostSubjectDao.Properties.createTime).list();
    }

    /**
     * With deleteMedia, the post's media file goes too when it is one of the app's own files (a
     * picture the user picked elsewhere is left alone).
     */
    public void deletePostSubject(PostSubject subject, boolean deleteMedia) {
        daoSession.getPostSubjectDao().delete(subject);
        String mediaUri = subject.getMediaUri();
        if (deleteMedia && !TextUtils.isEmpty(mediaUri) && mediaUri.startsWith(FileUtils.appDir)) {
            FileUtils.deleteFile(mediaUri);
        }
    }

    public LogDao getLogDao() {
        return daoSession.getLogDao();
    }
}

/*
 * Builds the DAOs for PostSubject and Log from the master's config map, all on the one database.
 * It registers each DAO under its entity class, so the session's generic entity calls reach the
 * right DAO.
 */
package com.lorrarex.doraemon.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO of each entity, all on the same database.
 */
public class DaoSession extends AbstractDaoSession {

    private final PostSubjectDao postSubjectDao;
    private final LogDao logDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned before its identity scope is set, so the master's shared configs
        // stay untouched and each session gets its own cache of the given scope type.
        DaoConfig postSubjectDaoConfig = daoConfigMap.get(PostSubjectDao.class).clone();
        postSubjectDaoConfig.initIdentityScope(type);
        DaoConfig logDaoConfig = daoConfigMap.get(LogDao.class).clone();
        logDaoConfig.initIdentityScope(type);

        postSubjectDao = new PostSubjectDao(postSubjectDaoConfig, this);
        logDao = new LogDao(logDaoConfig, this);

        registerDao(PostSubject.class, postSubjectDao);
        registerDao(Log.class, logDao);
    }

    public PostSubjectDao getPostSubjectDao() {
        return postSubjectDao;
    }

    public LogDao getLogDao() {
        return logDao;
    }

}

/*
 * Thin greenDAO access layer for log rows: it bumps retry counters and deletes rows by id, and
 * loads a limited batch in ascending primary-key order.
 */
package com.lorrarex.doraemon.log;

import com.lorrarex.doraemon.db.greendao.Log;
import com.lorrarex.doraemon.db.greendao.LogDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

public class LogDatabase {

    private LogDao logDao;

    public LogDatabase(LogDao logDao) {
        this.logDao = logDao;
    }

    public boolean increaseRetryCount(Long id) {
        // A single id is wrapped in a one-element list so both paths share one query.
        return increaseRetryCounts(Arrays.asList(id));
    }

    public boolean increaseRetryCounts(List<Long> ids) {
        QueryBuilder<Log> builder = logDao.queryBuilder();
        // Ids with no row are skipped, and the result is true whether or not anything matched.
        builder.where(LogDao.Properties.idProperty.in(ids));
        List<Log> logs = builder.list();
        for (Log log : logs) {
            log.setRetryTimes(log.getRetryTimes() + 1);
            logDao.update(log);
        }
        return true;
    }

    public boolean deleteLog(Long id) {
        return deleteLogs(Arrays.asList(id));
    }

    public boolean deleteLogs(List<Long> ids) {
        QueryBuilder<Log> builder = logDao.queryBuilder();
        builder.where(LogDao.Properties.idProperty.in(ids));
        // Rows are loaded, then deleted one at a time through the DAO.
        List<Log> logs = builder.build().list();
        for (Log log : logs) {
            logDao.delete(log);
        }
        return true;
    }

    public List<Log> loadLogs(int count) {
        QueryBuilder<Log> builder = logDao.queryBuilder();
        // Lowest keys first, at most count rows.
        builder.orderAsc(logDao.getPkProperty()).limit(count);
        return builder.build().list();
    }

}

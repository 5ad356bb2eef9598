/*
 * Holds one DAO for each of five entity types, all bound to a single SQLite database connection.
 * The constructor takes the shared config map, clones each entry, gives the copy an identity scope
 * of the requested type, builds the DAO with this session, then registers it under its entity
 * class. The steps must run in that order, because each DAO is built with an already scoped
 * config. clear() empties the five identity scopes, and the getters hand out the DAO instances
 * that were built once.
 */
package com.gardevia.mobile_app.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * The config copies are kept as fields so that clear() can reach each DAO's identity scope
     * later.
     */
    private final DaoConfig sourceDaoConfig;
    private final DaoConfig userNoticeDaoConfig;
    private final DaoConfig userNoticeLogDaoConfig;
    private final DaoConfig faceSearchDaoConfig;
    private final DaoConfig favoriteDaoConfig;

    private final SourceDao sourceDao;
    private final UserNoticeDao userNoticeDao;
    private final UserNoticeLogDao userNoticeLogDao;
    private final FaceSearchDao faceSearchDao;
    private final FavoriteDao favoriteDao;

    /**
     * The map must hold an entry for each of the five DAO classes; a missing key yields null, and
     * the clone() call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The code works on a copy, so the identity scope set up next belongs to this session and
        // not to the entry in the shared map.
        sourceDaoConfig = daoConfigMap.get(SourceDao.class).clone();
        // The type picks the kind of entity cache this DAO uses inside this session.
        sourceDaoConfig.initIdentityScope(type);

        userNoticeDaoConfig = daoConfigMap.get(UserNoticeDao.class).clone();
        userNoticeDaoConfig.initIdentityScope(type);

        userNoticeLogDaoConfig = daoConfigMap.get(UserNoticeLogDao.class).clone();
        userNoticeLogDaoConfig.initIdentityScope(type);

        faceSearchDaoConfig = daoConfigMap.get(FaceSearchDao.class).clone();
        faceSearchDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, and each one receives this session
        // so it can reach it.
        sourceDao = new SourceDao(sourceDaoConfig, this);
        userNoticeDao = new UserNoticeDao(userNoticeDaoConfig, this);
        userNoticeLogDao = new UserNoticeLogDao(userNoticeLogDaoConfig, this);
        faceSearchDao = new FaceSearchDao(faceSearchDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);

        // Registering by entity class lets the base session's generic calls, such as
        // insert(entity), find the matching DAO.
        registerDao(Source.class, sourceDao);
        registerDao(UserNotice.class, userNoticeDao);
        registerDao(UserNoticeLog.class, userNoticeLogDao);
        registerDao(FaceSearch.class, faceSearchDao);
        registerDao(Favorite.class, favoriteDao);
    }
    
    /**
     * Drops cached entity instances from all five scopes without touching any database row, so
     * later loads build fresh objects from the stored data.
     */
    public void clear() {
        sourceDaoConfig.getIdentityScope().clear();
        userNoticeDaoConfig.getIdentityScope().clear();
        userNoticeLogDaoConfig.getIdentityScope().clear();
        faceSearchDaoConfig.getIdentityScope().clear();
        favoriteDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on every call, created once in the constructor.
     */
    public SourceDao getSourceDao() {
        return sourceDao;
    }

    public UserNoticeDao getUserNoticeDao() {
        return userNoticeDao;
    }

    public UserNoticeLogDao getUserNoticeLogDao() {
        return userNoticeLogDao;
    }

    public FaceSearchDao getFaceSearchDao() {
        return faceSearchDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

}

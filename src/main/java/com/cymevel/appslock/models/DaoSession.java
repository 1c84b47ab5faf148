/*
 * Builds one database session holding a DAO for each of five entity types: User, Pattern,
 * Experience, Attempt and Sample. The constructor copies each shared DaoConfig, gives the copy an
 * identity scope of the requested type, wraps it in its DAO and registers that DAO under its
 * entity class, so the base session can route entity calls to it. Getters return the same DAO
 * instances for the session's life, and clear() drops what their identity scopes cache.
 */
package com.cymevel.appslock.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; each carries its identity scope, so cached entities are not
     * shared with other sessions.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig patternDaoConfig;
    private final DaoConfig experienceDaoConfig;
    private final DaoConfig attemptDaoConfig;
    private final DaoConfig sampleDaoConfig;

    private final UserDao userDao;
    private final PatternDao patternDao;
    private final ExperienceDao experienceDao;
    private final AttemptDao attemptDao;
    private final SampleDao sampleDao;

    /**
     * daoConfigMap must hold a config for all five DAO classes; a missing entry makes get return
     * null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared template untouched, so initIdentityScope affects only this
        // session.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        patternDaoConfig = daoConfigMap.get(PatternDao.class).clone();
        patternDaoConfig.initIdentityScope(type);

        experienceDaoConfig = daoConfigMap.get(ExperienceDao.class).clone();
        experienceDaoConfig.initIdentityScope(type);

        attemptDaoConfig = daoConfigMap.get(AttemptDao.class).clone();
        attemptDaoConfig.initIdentityScope(type);

        sampleDaoConfig = daoConfigMap.get(SampleDao.class).clone();
        sampleDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        patternDao = new PatternDao(patternDaoConfig, this);
        experienceDao = new ExperienceDao(experienceDaoConfig, this);
        attemptDao = new AttemptDao(attemptDaoConfig, this);
        sampleDao = new SampleDao(sampleDaoConfig, this);

        registerDao(User.class, userDao);
        registerDao(Pattern.class, patternDao);
        registerDao(Experience.class, experienceDao);
        registerDao(Attempt.class, attemptDao);
        registerDao(Sample.class, sampleDao);
    }
    
    /**
     * Empties all five identity caches, so entities loaded afterwards are read from the database
     * again instead of returned from memory.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        patternDaoConfig.getIdentityScope().clear();
        experienceDaoConfig.getIdentityScope().clear();
        attemptDaoConfig.getIdentityScope().clear();
        sampleDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public PatternDao getPatternDao() {
        return patternDao;
    }

    public ExperienceDao getExperienceDao() {
        return experienceDao;
    }

    public AttemptDao getAttemptDao() {
        return attemptDao;
    }

    public SampleDao getSampleDao() {
        return sampleDao;
    }

}

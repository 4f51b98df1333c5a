/*
 * Builds the five greenDAO DAOs over one Database and registers each under its entity class, so
 * the session base class can route entity operations by class. The constructor copies each
 * DaoConfig from the shared map, gives the copy an identity scope of the requested type, then
 * builds the DAO on that copy. The map must hold an entry for every one of the five DAO classes,
 * or the lookup returns null and the clone call throws. clear() empties the identity scopes held
 * by those configs.
 */
package com.bramebex.gridsplus.dao;

import java.util.Map;

import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.bean.UserName;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig applyDaoConfig;
    private final DaoConfig conversationWrapperDaoConfig;
    private final DaoConfig employeeDaoConfig;
    private final DaoConfig pushMessageDaoConfig;
    private final DaoConfig userNameDaoConfig;

    private final ApplyDao applyDao;
    private final ConversationWrapperDao conversationWrapperDao;
    private final EmployeeDao employeeDao;
    private final PushMessageDao pushMessageDao;
    private final UserNameDao userNameDao;

    public DaoSession(Database db, IdentityScopeType identityType, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next belongs to this session's copy, leaving the
        // config in the shared map untouched for other sessions.
        applyDaoConfig = daoConfigMap.get(ApplyDao.class).clone();
        // The identity type decides how loaded entities are cached per key for this session.
        applyDaoConfig.initIdentityScope(identityType);

        conversationWrapperDaoConfig = daoConfigMap.get(ConversationWrapperDao.class).clone();
        conversationWrapperDaoConfig.initIdentityScope(identityType);

        employeeDaoConfig = daoConfigMap.get(EmployeeDao.class).clone();
        employeeDaoConfig.initIdentityScope(identityType);

        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
        pushMessageDaoConfig.initIdentityScope(identityType);

        userNameDaoConfig = daoConfigMap.get(UserNameDao.class).clone();
        userNameDaoConfig.initIdentityScope(identityType);

        // DAOs are built only after every config has its identity scope, and each receives this
        // session so it can reach the session's other DAOs.
        applyDao = new ApplyDao(applyDaoConfig, this);
        conversationWrapperDao = new ConversationWrapperDao(conversationWrapperDaoConfig, this);
        employeeDao = new EmployeeDao(employeeDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        userNameDao = new UserNameDao(userNameDaoConfig, this);

        // Registering by entity class is what lets the base session's generic insert, update and
        // delete calls find the right DAO from an entity's class.
        registerDao(Apply.class, applyDao);
        registerDao(ConversationWrapper.class, conversationWrapperDao);
        registerDao(Employee.class, employeeDao);
        registerDao(PushMessage.class, pushMessageDao);
        registerDao(UserName.class, userNameDao);
    }
    
    /**
     * Empties the entity cache of each identity scope, so later loads build new objects from the
     * database instead of returning cached instances.
     */
    public void clear() {
        applyDaoConfig.clearIdentityScope();
        conversationWrapperDaoConfig.clearIdentityScope();
        employeeDaoConfig.clearIdentityScope();
        pushMessageDaoConfig.clearIdentityScope();
        userNameDaoConfig.clearIdentityScope();
    }

    public ApplyDao getApplyDao() {
        return applyDao;
    }

    public ConversationWrapperDao getConversationWrapperDao() {
        return conversationWrapperDao;
    }

    public EmployeeDao getEmployeeDao() {
        return employeeDao;
    }

    public PushMessageDao getPushMessageDao() {
        return pushMessageDao;
    }

    public UserNameDao getUserNameDao() {
        return userNameDao;
    }

}

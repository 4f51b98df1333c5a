package com.bramebex.gridsplus.bean;

import java.util.Map;

import org.greenrobot.a.c.d_2;
import org.greenrobot.a.c_2;
import org.greenrobot.a.d.a_2;

/**
 * Session that holds one DAO per entity type; each DAO is built from the config found in the map
 * under its own DAO class.
 */
public class DaoSession extends c_2 {

    private final a_2 applyDaoConfig;
    private final a_2 conversationWrapperDaoConfig;
    private final a_2 employeeDaoConfig;
    private final a_2 pushMessageDaoConfig;
    private final a_2 userNameDaoConfig;

    private final ApplyDao applyDao;
    private final ConversationWrapperDao conversationWrapperDao;
    private final EmployeeDao employeeDao;
    private final PushMessageDao pushMessageDao;
    private final UserNameDao userNameDao;

    public DaoSession(org.greenrobot.a.b.a_2 db, d_2 identityType, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>,
            a_2> daoConfigMap) {
        super(db);

        // The map needs an entry for each of the five DAO classes. A missing entry makes get
        // return null, and construction then fails with a NullPointerException.
        applyDaoConfig = daoConfigMap.get(ApplyDao.class).a();
        applyDaoConfig.a(identityType);

        conversationWrapperDaoConfig = daoConfigMap.get(ConversationWrapperDao.class).a();
        conversationWrapperDaoConfig.a(identityType);

        employeeDaoConfig = daoConfigMap.get(EmployeeDao.class).a();
        employeeDaoConfig.a(identityType);

        pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).a();
        pushMessageDaoConfig.a(identityType);

        userNameDaoConfig = daoConfigMap.get(UserNameDao.class).a();
        userNameDaoConfig.a(identityType);

        // Each DAO gets its config only after identityType has been applied to that config.
        applyDao = new ApplyDao(applyDaoConfig, this);
        conversationWrapperDao = new ConversationWrapperDao(conversationWrapperDaoConfig, this);
        employeeDao = new EmployeeDao(employeeDaoConfig, this);
        pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);
        userNameDao = new UserNameDao(userNameDaoConfig, this);

        // Links each entity class to its DAO. A new DAO needs a field, a config, a registration
        // here and a line in clear().
        registerDao(Apply.class, applyDao);
        registerDao(ConversationWrapper.class, conversationWrapperDao);
        registerDao(Employee.class, employeeDao);
        registerDao(PushMessage.class, pushMessageDao);
        registerDao(UserName.class, userNameDao);
    }
    
    /**
     * Covers exactly the five configs held by this session.
     */
    public void clear() {
        applyDaoConfig.c();
        conversationWrapperDaoConfig.c();
        employeeDaoConfig.c();
        pushMessageDaoConfig.c();
        userNameDaoConfig.c();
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

/*
 * Writes rows through the greenDAO session that InitApplication holds, then reads them back with
 * the queries the screens build. The queries cover apply entries by position, employees by tenant,
 * stored login names, and push messages by type and account. Each test fills its own table and
 * checks the filtering and order the query returns. The cases include a duplicate account skipped
 * on insert, a null phone number, and a quote inside an account name.
 */
package com.bramebex.gridsplus.dao;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.bean.UserName;
import com.google.gson.Gson;

import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The local database InitApplication.initDatabase opens, queried as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private DaoSession daoSession;

    @Before
    public void openDatabase() {
        // Taken from the application before each test, so all tests share whatever database it
        // opened.
        daoSession = InitApplication.getInstance().getDaoSession();
    }

    @Test
    public void seededAppliesReadBackInApplyFragmentOrder() {
        ApplyDao applyDao = daoSession.getApplyDao();
        // SplashActivity.insertDefaultApplies
        int[] images = {R.mipmap.apply_project, R.mipmap.apply_task, R.mipmap.apply_chack, R.mipmap.apply_notice};
        String[] texts = {"项目", "任务", "考勤", "公告"};
        // Seeds four entries at positions 0 to 3 and marks only the third and fourth as added.
        for (int i = 0; i < images.length; i++) {
            Apply apply = new Apply();
            apply.setPosition(i);
            apply.setResId(images[i]);
            apply.setApplyName(texts[i]);
            if (i == 2 || i == 3) {
                apply.setIsAdd(true);
            }
            applyDao.save(apply);
        }
        // The query keeps only added entries, ordered by position, so the entries at positions 2
        // and 3 come back.
        assertEquals("[考勤, 公告]", names(myApplies(applyDao)));

        // an edit in EditApplyActivity puts 公告 first and adds 项目 last (ApplyFragment.onActivityResult)
        List<Apply> all = applyDao.queryBuilder().list();
        // An entry at position -1 is removed, because isAdd is set only for positions of 0 or
        // more. Applied in list order, the first entry gets 2, the second -1, the third 1 and the
        // fourth 0.
        int[] positions = {2, -1, 1, 0};
        for (int i = 0; i < all.size(); i++) {
            all.get(i).setIsAdd(positions[i] >= 0);
            all.get(i).setPosition(positions[i]);
            applyDao.update(all.get(i));
        }
        List<Apply> mine = myApplies(applyDao);
        // Sorted by position: 公告 at 0, 考勤 at 1, 项目 at 2; 任务 is left out.
        assertEquals("[公告, 考勤, 项目]", names(mine));
        // The image id travels with the row, so the first entry still has the notice image.
        assertEquals(R.mipmap.apply_notice, mine.get(0).getResId());
    }

    private List<Apply> myApplies(ApplyDao applyDao) {
        // Filters on isAdd and sorts ascending by position.
        return applyDao.queryBuilder().where(ApplyDao.Properties.isAddProperty.eq(true)).orderAsc(ApplyDao.Properties.positionProperty).list();
    }

    private static String names(List<Apply> applies) {
        List<String> names = new ArrayList<>();
        for (Apply apply : applies) {
            names.add(apply.getApplyName());
        }
        return names.toString();
    }

    @Test
    public void employeesReadByTenant() {
        EmployeeDao employeeDao = daoSession.getEmployeeDao();
        Gson gson = new Gson();
        // items of core/employee/queryEmps, saved as MainActivity.saveEmployee does
        String[] json = {
                "{\"tenantId\":\"t1\",\"accountId\":\"a1\",\"userName\":\"张三\",\"userNamePy\":\"zhangsan\",\"create_time\":1500000000000}",
                "{\"tenantId\":\"t2\",\"accountId\":\"a2\",\"userName\":\"李四\"}",
                "{\"tenantId\":\"t1\",\"accountId\":\"a3\",\"userName\":\"王五\",\"headImgUrl\":\"img/a3.png\"}",
                "{\"tenantId\":\"t1\",\"accountId\":\"a1\",\"userName\":\"张三\"}"};
        for (String item : json) {
            Employee employee = gson.fromJson(item, Employee.class);
            // Inserts only when no row has this accountId yet. The fourth item repeats a1 and is
            // skipped, so the first copy keeps its pinyin and create time.
            if (employeeDao.queryBuilder().where(EmployeeDao.Properties.AccountId.eq(employee.getAccountId())).list().size() == 0) {
                employeeDao.insert(employee);
            }
        }

        // Tenant t1 matches a1 and a3; a2 belongs to t2.
        List<Employee> employees = employeeDao.queryBuilder().where(EmployeeDao.Properties.TenantId.eq("t1")).list();

        assertEquals(2, employees.size());
        assertEquals("zhangsan", employees.get(0).getUserNamePy());
        assertEquals(Long.valueOf(1500000000000L), employees.get(0).getCreate_time());
        // The second t1 row is a3, whose headImgUrl came straight from the JSON.
        assertEquals("img/a3.png", employees.get(1).getHeadImgUrl());
    }

    @Test
    public void loginSuggestionsAreStoredPhoneNumbersById() {
        UserNameDao userNameDao = daoSession.getUserNameDao();
        userNameDao.insert(new UserName(null, "13800000002"));
        // A row with no phone number is stored but filtered out below.
        userNameDao.insert(new UserName(null, null));
        userNameDao.insert(new UserName(null, "13800000001"));

        // Ordering by id gives insertion order, so the phone inserted first comes first even
        // though it sorts after the other as text.
        List<UserName> userNames = userNameDao.queryBuilder().where(UserNameDao.Properties.phoneNumberProperty.isNotNull()).orderAsc(UserNameDao.Properties.idProperty).list();

        assertEquals(2, userNames.size());
        assertEquals("13800000002", userNames.get(0).getPhoneNumber());
        assertEquals("13800000001", userNames.get(1).getPhoneNumber());
    }

    @Test
    public void pushMessagesByTypeAndAccountInTimeOrder() {
        PushMessageDao messageDao = daoSession.getPushMessageDao();
        int notice = PushMessageType.NOTICE.getType();
        // Four messages go in: two notices for the same account out of time order, one approval
        // for that account, and one notice for a second account.
        messageDao.insert(message("o'neil", 300L, "later", notice));
        messageDao.insert(message("o'neil", 100L, "earlier", notice));
        messageDao.insert(message("o'neil", 200L, "approval", PushMessageType.APPROVAL.getType()));
        messageDao.insert(message("bob", 150L, "other account", notice));

        // MessageBriefActivity.onCreate
        String escapedAccountName = "o'neil".replace("'", "''");
        List<PushMessage> messages = messageDao.queryBuilder()
                .where(PushMessageDao.Properties.typeProperty.eq(notice),
                        new WhereCondition.StringCondition("T.ACCOUNT_NAME = '" + escapedAccountName + "'"))
                .orderAsc(PushMessageDao.Properties.contentTimeProperty)
                .list();

        // The type filter drops the approval and the account filter drops the other account's
        // notice. That leaves two, sorted by contentTime: 100, then 300.
        assertEquals(2, messages.size());
        assertEquals("earlier", messages.get(0).getTitle());
        assertEquals("later", messages.get(1).getTitle());
        messageDao.delete(messages.get(0));
        // Deleting one of the four rows leaves three.
        assertEquals(3, messageDao.queryBuilder().list().size());
    }

    private static PushMessage message(String accountName, Long contentTime, String title, int type) {
        // Only account name, content time, title and type are set; the null first argument lets
        // the database assign the id.
        return new PushMessage(null, accountName, null, null, null, null, contentTime, null, title, null, type);
    }
}

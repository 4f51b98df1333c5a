/*
 * Signs in, opens the Me tab and its company switcher, picks the second of the two companies
 * listed, and checks that the switch changed the tenant and reloaded the contact list with the new
 * company's people. The server is started before the test and the session closed after it.
 */
package com.bramebex.gridsplus.activity.my;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeCompanyActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    @Test
    public void switchingCompanyReloadsItsContacts() {
        final MainActivity main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.tab_rl_my).performClick();
        // Runs the work posted by the tab switch so the switcher row can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_change_company).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        ChangeCompanyActivity change = Robolectric.buildActivity(ChangeCompanyActivity.class, intent).setup().get();
        ListView list = (ListView) change.findViewById(R.id.lv_list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        // Both conditions are needed: the switcher closes and the contacts reload asynchronously.
        TestServer.waitFor(() -> change.isFinishing() && main.getEmployees().size() == 2);
        assertEquals("10002", InitApplication.getInstance().getCompany().getTenantId());
        assertEquals("刘洋", main.getEmployeeByAccountId("2005").getUserName());
    }
}

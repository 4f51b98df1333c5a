/*
 * Drives the contacts tab of a logged-in main screen against the test server, which is started
 * once for the whole class. Every test enters through contactsTab, which logs in, taps the tab and
 * drains the main looper so the list is built before anything reads it. From there each test
 * follows the screens the tab opens: the letter-grouped list and its side bar, the department tree
 * and a department's members, a contact's detail page into the phone book, and the service card.
 * Each next screen is built from the intent the previous one recorded as started.
 */
package com.bramebex.gridsplus.activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.my.AddToContactsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Logs in with the first test account, taps the contacts tab and idles the main looper so that
     * posted work such as the tab switch runs first. Callers get a main activity whose contact
     * list is already filled.
     */
    private static MainActivity contactsTab() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.tab_rl_contacts).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Reads the name label of a row. The row's layout must contain tv_name, which holds for both
     * the contact list and the department member list.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void contactsAreGroupedByLetterAndTheLetterBarJumps() {
        MainActivity main = contactsTab();
        ListView list = (ListView) main.findViewById(R.id.hlv_contacts);
        // header, 陈杰 (C), 李娜 (L), 王芳 (W), 张伟 (Z), footer
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("C", ((TextView) first.findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals("陈杰", name(first));
        assertEquals("张伟", name(list.getAdapter().getView(4, null, list)));
        // The count line counts contacts, not list rows, so the header and footer are excluded:
        // four names give "4".
        assertEquals("4位联系人", ((TextView) main.findViewById(R.id.tv_contacts_count)).getText().toString());

        View bar = main.findViewById(R.id.bv_contacts);
        float y = bar.getHeight() * 22.5f / 27; // "W", the 23rd of A–Z and #
        // A single ACTION_DOWN at x=5 is the touch sent to the bar, and the same timestamp serves
        // as both down time and event time.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        ShadowLooper.idleMainLooper();
        // The bar has 27 equal slots, and 22.5/27 of its height is the middle of slot index 22,
        // which is W. W's row is list position 3 (header 0, C 1, L 2), so the bar has selected the
        // group's first row.
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void aDepartmentListsItsMembers() {
        final MainActivity main = contactsTab();
        // The department entry needs the top-level departments from the server, so the test polls
        // until getTopElements is non-empty before it clicks.
        TestServer.waitFor(() -> !main.getTopElements().isEmpty());
        main.findViewById(R.id.rl_department).performClick();
        DepartmentActivity departments = Robolectric.buildActivity(DepartmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView tree = (ListView) departments.findViewById(R.id.lv_list);
        // Row 0 is the top department. Clicking its disclosure icon expands it, which puts its
        // first child at row 1.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.disclosureImg).performClick();
        View rd = tree.getAdapter().getView(1, null, tree);
        assertEquals("研发部", ((TextView) rd.findViewById(R.id.contentText)).getText().toString());
        // Clicking the child row starts that department's members screen, which is built below
        // from the recorded intent.
        tree.performItemClick(rd, 1, 1);

        DepartmentEmployeeActivity members = Robolectric.buildActivity(DepartmentEmployeeActivity.class,
                shadowOf(departments).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.list_department_employee);
        // Members load asynchronously. Waiting for a count of exactly one also asserts that the
        // department has a single member.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张伟", name(row));
        assertEquals("研发经理", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void aColleagueGoesIntoThePhoneBook() throws Exception {
        MainActivity main = contactsTab();
        ListView list = (ListView) main.findViewById(R.id.hlv_contacts);
        // Position 2 is the second contact, after the same header offset. A null view is passed
        // with the position as the id.
        list.performItemClick(null, 2, 2); // 李娜
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.rl_department).performClick(); // the departments, titled as from the tab
        // The department screen's title travels as the "title" extra and must read the same as
        // when it is opened from the tab.
        assertEquals("部门", shadowOf(detail).getNextStartedActivity().getStringExtra("title"));
        detail.findViewById(R.id.rl_phone).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // WRITE_CONTACTS is granted before the add screen is built, because writing to the
        // contacts provider requires it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        AddToContactsActivity add = Robolectric.buildActivity(AddToContactsActivity.class, intent).setup().get();
        add.findViewById(R.id.btn_add).performClick();

        // The shadow resolver records the batch instead of applying it. Op 0 creates the raw
        // contact, and ops 1 and 2 are the name and phone rows that refer back to it.
        List<ContentProviderOperation> ops = shadowOf(add.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // A made-up result for op 0 gives the inserted raw contact the id 7, taken from the end of
        // its URI.
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        // resolveValueBackReferences replaces each back-referenced column with the id parsed from
        // the result at the referenced index, so in the phone row RAW_CONTACT_ID becomes 7.
        ContentValues name = ops.get(1).resolveValueBackReferences(rawContact, 1);
        ContentValues phone = ops.get(2).resolveValueBackReferences(rawContact, 2);
        assertEquals("李娜", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13800000002", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(7L, (long) phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
    }
    @Test
    public void theServiceCardCallsAndGoesIntoThePhoneBook() {
        MainActivity main = contactsTab();
        main.findViewById(R.id.rl_custom_service).performClick();
        ContactsCustomServiceActivity card = Robolectric.buildActivity(ContactsCustomServiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        card.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        // ACTION_CALL places the call directly, and the tel: URI must carry exactly the number
        // shown on the card.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ((TextView) card.findViewById(R.id.tv_phone_number)).getText(), call.getDataString());
        card.findViewById(R.id.rl_phone).performClick();
        Intent add = shadowOf(card).getNextStartedActivity();
        assertEquals(AddToContactsActivity.class.getName(), add.getComponent().getClassName());
        // The add-to-contacts intent carries the card's name and number inside a bundle extra
        // named "result".
        assertEquals("客服", add.getBundleExtra("result").getString("name"));
        assertEquals("4000-000-000", add.getBundleExtra("result").getString("phone"));
    }
}

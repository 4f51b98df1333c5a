/*
 * Drives the member picker end to end under Robolectric. A logged-in main screen supplies the
 * current employee as the one preselected member, and the picker is built from the intent that
 * AddMembersActivity.createIntentWithSelected returns. Two colleagues are then ticked through the
 * check boxes in their list rows, and the toolbar's right text confirms the choice. The test reads
 * back the result code and the "objects" parcelable list that the picker hands back.
 */
package com.bramebex.gridsplus.activity.apply;

import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Employee;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberPickerTest {

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class, so every test here shares its data.
        TestServer.start();
    }

    @Test
    public void returnsThePickedColleagues() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        ArrayList<Employee> members = new ArrayList<>();
        members.add(main.getCurrentEmployee());
        AddMembersActivity picker = Robolectric.buildActivity(AddMembersActivity.class,
                AddMembersActivity.createIntentWithSelected(main, "添加成员", members)).setup().get();
        ListView people = (ListView) picker.findViewById(R.id.hlv_contacts);
        // Rows are matched by user name rather than by position, so the test does not depend on
        // the order in which the adapter lists contacts.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            String name = ((Employee) people.getAdapter().getItem(i)).getUserName();
            if (name.equals("李娜") || name.equals("陈杰")) {
                // getView with a null convert view inflates a fresh row, and the click lands on
                // that row's check box. The result asserted below relies on that click updating
                // the picker's selection.
                people.getAdapter().getView(i, null, people).findViewById(R.id.chb_member).performClick();
            }
        }
        assertEquals("确定", ((TextView) picker.findViewById(R.id.toolbar_right_text)).getText().toString());
        picker.findViewById(R.id.toolbar_right_text).performClick();

        // The returned list must hold only the two ticked colleagues, in the order shown, and not
        // the preselected current employee.
        assertEquals(1, shadowOf(picker).getResultCode());
        List<String> names = new ArrayList<>();
        for (Employee e : shadowOf(picker).getResultIntent().<Employee>getParcelableArrayListExtra("objects")) {
            names.add(e.getUserName());
        }
        assertEquals("[陈杰, 李娜]", names.toString());
    }
}

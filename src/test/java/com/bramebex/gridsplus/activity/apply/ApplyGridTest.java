package com.bramebex.gridsplus.activity.apply;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ListView;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.SplashActivity;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.dao.ApplyDao;
import com.bramebex.gridsplus.view.DragGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyGridTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static List<String> added(ApplyDao dao) {
        List<String> names = new ArrayList<>();
        dao.detachAll(); // read the table, not the entities in memory
        for (Apply a : dao.queryBuilder().where(ApplyDao.Properties.isAddProperty.eq(true))
                .orderAsc(ApplyDao.Properties.positionProperty).list()) {
            names.add(a.getApplyName() + a.getPosition());
        }
        return names;
    }

    private static int indexOf(android.widget.Adapter adapter, String name) {
        for (int i = 0; ; i++) {
            if (((Apply) adapter.getItem(i)).getApplyName().equals(name)) {
                return i;
            }
        }
    }

    @Test
    public void tileAddedAndOneRemoved() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ApplyDao dao = InitApplication.getInstance().getDaoSession().getApplyDao();
        MainActivity main = LoggedIn.main("13800000004", "123456");
        main.findViewById(R.id.tab_rl_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = main.getSupportFragmentManager().findFragmentByTag("ApplyFragment").getView();
        GridView grid = (GridView) page.findViewById(R.id.gv_apply);
        grid.performItemClick(null, grid.getCount() - 1, 0);

        AllApplyActivity all = Robolectric.buildActivity(AllApplyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) all.findViewById(R.id.list_all);
        list.getAdapter().getView(indexOf(list.getAdapter(), "项目"), null, list).findViewById(R.id.tv_add).performClick();
        assertTrue(added(dao).contains("项目2"));

        page.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // Across processes the list arrives as a copy; Robolectric hands over the same object.
        Parcel copy = Parcel.obtain();
        edit.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        EditApplyActivity editor = Robolectric.buildActivity(EditApplyActivity.class, Intent.CREATOR.createFromParcel(copy)).setup().get();
        DragGridView tiles = (DragGridView) editor.findViewById(R.id.dragGridView);
        tiles.getAdapter().getView(indexOf(tiles.getAdapter(), "考勤"), null, tiles).findViewById(R.id.grid_item_delte).performClick();
        editor.onBackPressed();
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("[公告0, 项目1]", added(dao).toString());
        assertEquals(3, grid.getCount());
    }
}

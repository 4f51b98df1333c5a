/*
 * Exercises two custom list widgets under Robolectric by laying them out at fixed pixel sizes and
 * feeding them synthetic input. The letter bar test sends one touch gesture and records which
 * letters the listener reports. The pinned-header test scrolls a list of 100 px rows, served by an
 * adapter that marks a section boundary, and checks where the header sits and what it says.
 */
package com.bramebex.gridsplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bramebex.gridsplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BladeViewTest {

    /**
     * x = 5 lies inside the 30 px wide bar, so only y selects the letter; recycle returns the
     * event to the pool once it has been dispatched.
     */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchReportsTheLetterUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BladeView bladeView = new BladeView(activity);
        bladeView.layout(0, 0, 30, 270);  // 27 letters, 10 px each
        final List<String> letters = new ArrayList<>();
        bladeView.setOnItemClickListener(new BladeView.OnLetterSelectedListener() {
            @Override
            public void onItemClick(String letter) {
                letters.add(letter);
            }
        });
        // Trace with 10 px slots: y 5 is slot 0 (A), 8 is still slot 0, 135 is slot 13 (N) and 265
        // is slot 26, the last one (#).
        touch(bladeView, MotionEvent.ACTION_DOWN, 5);
        touch(bladeView, MotionEvent.ACTION_MOVE, 8);      // same letter: not repeated
        touch(bladeView, MotionEvent.ACTION_MOVE, 135);
        touch(bladeView, MotionEvent.ACTION_MOVE, 265);
        touch(bladeView, MotionEvent.ACTION_MOVE, 400);    // below the bar: still the last letter
        touch(bladeView, MotionEvent.ACTION_UP, 400);
        // Repeats of the same letter are dropped and positions past the bar clamp to the last
        // slot, so exactly three letters arrive.
        assertEquals(java.util.Arrays.asList("A", "N", "#"), letters);
    }

    /** Rows 0-4 are section A, 5-19 section B; row 4 is the last of its section. */
    static class SectionAdapter extends ArrayAdapter<String> implements PinnedHeaderListView.PinnedHeaderAdapter {
        /**
         * Set only by configurePinnedHeader, so it stays null until the list has laid out and
         * configured its header.
         */
        View header;

        SectionAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 20; i++) {
                add("row " + i);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Forces every row to 100 px high so scroll offsets map onto rows; the 800 px list
            // shows eight rows at a time.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return view;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 2 only for row 4, the last row of section A, and 1 elsewhere; the test
            // expects the header to slide only while row 4 is at the top.
            return position == 4 ? 2 : 1;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            this.header = header;
            ((TextView) header.findViewById(R.id.tv_group_title)).setText(position < 5 ? "A" : "B");
        }
    }

    @Test
    public void pinnedHeaderShowsTheSectionAndIsPushedUpByTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinnedHeaderListView listView = new PinnedHeaderListView(activity);
        SectionAdapter adapter = new SectionAdapter(activity);
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        layout(listView);

        // The later assertions read this same TextView, so they require the list to keep reusing
        // one header view across scrolls.
        TextView header = (TextView) adapter.header.findViewById(R.id.tv_group_title);
        assertEquals("A", header.getText().toString());
        assertEquals(0, adapter.header.getTop());

        // Row 4 (last of A) shows only its bottom 10 px: the header slides up with it.
        listView.setSelectionFromTop(4, -90);
        layout(listView);
        assertEquals(4, listView.getFirstVisiblePosition());
        assertTrue(adapter.header.getTop() < 0);
        // Offset -90 leaves 10 px of the 100 px row visible; the header's bottom follows the row's
        // bottom at 10, so its top goes negative.
        assertEquals(10, adapter.header.getBottom());

        // Row 6 is inside section B and is not a boundary row, so the header goes back to the top
        // showing B.
        listView.setSelectionFromTop(6, 0);
        layout(listView);
        assertEquals("B", header.getText().toString());
        assertEquals(0, adapter.header.getTop());
    }

    /**
     * Measures and lays the view out at exactly 480 × 800 px by hand; calling it after each scroll
     * makes the list place its rows and header before the assertions read them.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}

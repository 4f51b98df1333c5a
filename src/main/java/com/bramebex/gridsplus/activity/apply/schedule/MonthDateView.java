/*
 * Draws one month as a fixed 6×7 grid and turns taps back into day numbers, with the selected
 * year, month and day fields as the only changing state. Month navigation and setTodayToView
 * change those fields and then call monthChanged, which clamps the day, relabels the TextView and
 * redraws. onDraw and onTouchEvent use the same geometry: columns are width/7, rows are height/6,
 * and a day sits in cell offset + day − 1, so the two must change together. The marked-days list
 * is read only while drawing, so callers set it and then call refreshDays.
 */
package com.bramebex.gridsplus.activity.apply.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar for the schedule: 6 rows of 7 days, Sunday first. Days in the list given by
 * setDaysHasThingList get a dot; a tapped day becomes the selected one and the listener is told.
 * The month shown and the selected day move together; the month is 1-based.
 */
public class MonthDateView extends View {

    /**
     * Called after a tap has already changed the selected day; it takes no arguments, so the
     * listener reads the getmSel getters.
     */
    public interface DateClickListener {
        void onDateClick();
    }

    /**
     * Selected year, month (1 to 12) and day; after monthChanged the day never exceeds the month's
     * length.
     */
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * Captured once in the constructor and never updated, so "today" stays the day the view was
     * built.
     */
    private final int todayYear;
    private final int todayMonth;
    private final int todayDay;
    /**
     * Day numbers of the month shown that get a dot; contains(day) boxes the int, so entries must
     * be Integers of the same day.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    private TextView textView;
    private DateClickListener dateClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        todayYear = mSelYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so +1 gives the 1-based month kept in mSelMonth.
        todayMonth = mSelMonth = today.get(Calendar.MONTH) + 1;
        todayDay = mSelDay = today.get(Calendar.DAY_OF_MONTH);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /**
     * The view that shows the month as "yyyy年M月".
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        // Refreshes the label at once, so it shows the current month before any navigation.
        updateText();
    }

    public void setDateClick(DateClickListener listener) {
        this.dateClickListener = listener;
    }

    public void setDaysHasThingList(List<Integer> days) {
        // Stores the caller's list reference and does not redraw; null is allowed and simply draws
        // no dots.
        this.daysHasThingList = days;
    }

    public void refreshDays() {
        invalidate();
    }

    public void showPreviousMonth() {
        // January wraps to December of the previous year; showNextMonth does the reverse.
        if (mSelMonth == 1) {
            mSelMonth = 12;
            mSelYear--;
        } else {
            mSelMonth--;
        }
        monthChanged();
    }

    public void showNextMonth() {
        if (mSelMonth == 12) {
            mSelMonth = 1;
            mSelYear++;
        } else {
            mSelMonth++;
        }
        monthChanged();
    }

    /** Back to today's month with today selected. */
    public void setTodayToView() {
        mSelYear = todayYear;
        mSelMonth = todayMonth;
        mSelDay = todayDay;
        monthChanged();
    }

    private void monthChanged() {
        // Keeps the selection valid in shorter months, e.g. 31 March moved back to a 28-day
        // February becomes 28.
        mSelDay = Math.min(mSelDay, daysInMonth());
        updateText();
        invalidate();
    }

    private void updateText() {
        if (textView != null) {
            textView.setText(mSelYear + "年" + mSelMonth + "月");
        }
    }

    /** The 1st of the month shown. */
    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set.
        calendar.clear();
        calendar.set(mSelYear, mSelMonth - 1, 1);
        return calendar;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Empty cells before the 1st (0 when the 1st is a Sunday). */
    private int firstDayOffset() {
        // SUNDAY is 1 and SATURDAY 7, so this is 0 to 6; a month starting on Wednesday (4) leaves
        // 3 empty cells.
        return firstOfMonth().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps an exact height, otherwise uses width × 6 / 7 so cells are square: width 700 gives
        // height 600 and 100×100 cells.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 6 / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        paint.setTextSize(Math.min(cellW, cellH) * 0.4f);
        int offset = firstDayOffset();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            // Example: offset 3, day 10 gives cell 12, which is column 5 of row 1.
            int cell = offset + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            // Today's colour applies only while today's own month is shown.
            boolean today = mSelYear == todayYear && mSelMonth == todayMonth && day == todayDay;
            // The selected day gets a filled blue circle with white text; other days are red for
            // today and dark grey otherwise.
            if (day == mSelDay) {
                paint.setColor(Color.rgb(0x3F, 0x8E, 0xF7));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(today ? Color.RED : Color.DKGRAY);
            }
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // and centres the digits on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            if (daysHasThingList != null && daysHasThingList.contains(day)) {
                // The dot sits under the number and turns white inside the selected day's circle
                // so it stays visible.
                paint.setColor(day == mSelDay ? Color.WHITE : Color.rgb(0x3F, 0x8E, 0xF7));
                canvas.drawCircle(cx, cy + cellH * 0.28f, cellH * 0.05f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on ACTION_UP; returning true for every event, including ACTION_DOWN, is what
        // keeps the rest of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 6f));
            // Inverts the drawing formula: offset 3 and a tap in row 1, column 5 give 7 + 5 − 3 +
            // 1 = 10.
            int day = row * 7 + col - firstDayOffset() + 1;
            // Taps on blank cells before the 1st or after the last day, or to the right of the
            // grid, fall outside these bounds and are ignored.
            if (col >= 0 && col < 7 && day >= 1 && day <= daysInMonth()) {
                mSelDay = day;
                invalidate();
                if (dateClickListener != null) {
                    dateClickListener.onDateClick();
                }
            }
        }
        return true;
    }
}

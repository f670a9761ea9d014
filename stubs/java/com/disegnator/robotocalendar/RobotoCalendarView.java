// Stand-in for the RobotoCalendarView library's RobotoCalendarView: a month grid with a title,
// left/right month arrows and clickable day cells. The arrows only tell the listener; the owner
// then shows the other month with initializeCalendar. Days can be marked as today or with a style.
package com.disegnator.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RobotoCalendarView extends LinearLayout {

    public static final int GREEN_CIRCLE = 0;
    // The colour of each style, by style number.
    private static final int[] STYLE_COLORS = {Color.rgb(0x4C, 0xAF, 0x50)};

    private final TextView mTitle;
    // 6 weeks of 7 days; cells outside the shown month are blank.
    private final TextView[] mDayCells = new TextView[42];
    private Calendar mCalendar;
    // Index of the cell holding day 1 of the shown month.
    private int mFirstCell;
    private RobotoCalendarListener mListener;

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        Button left = new Button(context);
        left.setText("<");
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLeftButtonClick();
                }
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button right = new Button(context);
        right.setText(">");
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightButtonClick();
                }
            }
        });
        header.addView(left);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(right);
        addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            weekDays.addView(newCell(context, names[(firstDayOfWeek - 1 + i) % 7 + 1]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int day = 0; day < 7; day++) {
                final int cell = week * 7 + day;
                mDayCells[cell] = newCell(context, "");
                mDayCells[cell].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int dayOfMonth = cell - mFirstCell + 1;
                        if (mListener != null && mCalendar != null && dayOfMonth >= 1
                                && dayOfMonth <= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            Calendar selected = (Calendar) mCalendar.clone();
                            selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mListener.onDateSelected(selected.getTime());
                        }
                    }
                });
                row.addView(mDayCells[cell], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
    }

    private static TextView newCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        cell.setText(text);
        return cell;
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        mListener = listener;
    }

    /**
     * Shows the month of the given calendar, with no marks. A day picked later keeps this
     * calendar's time of day.
     */
    public void initializeCalendar(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mCalendar.getTime()));

        Calendar first = (Calendar) mCalendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        mFirstCell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < mDayCells.length; cell++) {
            int dayOfMonth = cell - mFirstCell + 1;
            mDayCells[cell].setText(dayOfMonth >= 1 && dayOfMonth <= days ? String.valueOf(dayOfMonth) : "");
            mDayCells[cell].setTypeface(Typeface.DEFAULT);
            mDayCells[cell].setBackgroundDrawable(null);
        }
    }

    /**
     * Shows the day of the given date in bold, if it is in the shown month.
     */
    public void markDayAsCurrentDay(Date date) {
        TextView cell = getDayCell(date);
        if (cell != null) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Puts a coloured circle of the given style behind the day of the given date, if it is in the
     * shown month.
     */
    public void markDayWithStyle(int style, Date date) {
        TextView cell = getDayCell(date);
        if (cell != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(STYLE_COLORS[style]);
            cell.setBackgroundDrawable(circle);
        }
    }

    private TextView getDayCell(Date date) {
        if (mCalendar == null) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (day.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR) || day.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)) {
            return null;
        }
        return mDayCells[mFirstCell + day.get(Calendar.DAY_OF_MONTH) - 1];
    }

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }
}

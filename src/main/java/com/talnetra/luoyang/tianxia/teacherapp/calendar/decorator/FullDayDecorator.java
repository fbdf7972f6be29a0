/*
 * Gives calendar days whose entry in a caller-supplied map is false white text over a drawable
 * background, the complement of AppointDayDecorator, which takes true entries. Days missing from
 * the map are not decorated, and because the map is held by reference, later changes by the caller
 * affect the next check.
 */
package com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FullDayDecorator implements DayViewDecorator {
    private static final String TAG="FullDayDecoration";
    private CalendarDay selectedDay;
    private int today;
    private int month;
    private int todayDate;
    private Context context;
    private Map<Long, Boolean> dates;
    public FullDayDecorator(Context context, HashMap<Long, Boolean> dates) {
        this.dates=dates;
        this.context=context;
        today = Calendar.getInstance().get(Calendar.DATE);
        month=Calendar.getInstance().get(Calendar.MONTH);
        todayDate=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Without this check, negating a missing Boolean below would throw a NullPointerException
        // while unboxing.
        if ((dates.get(day.getDate().getTime()) != null)) {
            // Every looked-up value, true or false, is logged, so each mapped day that the
            // calendar checks writes one log line.
            Log.i(TAG, dates.get(day.getDate().getTime()) + "");
            // A key mapped to false returns true and gets this decorator; one mapped to true
            // returns false.
            if (!dates.get(day.getDate().getTime())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view){
        view.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wraper_man_pic));
    }

    public void setSelectedDay(Date selectedDay) {
        this.selectedDay=CalendarDay.from(selectedDay);
    }

}

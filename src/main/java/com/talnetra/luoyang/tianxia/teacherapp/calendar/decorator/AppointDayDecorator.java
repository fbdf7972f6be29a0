/*
 * Gives calendar days whose entry in a caller-supplied map is true a drawable background and white
 * text. The map complements FullDayDecorator, which takes the false entries, so a mapped day gets
 * one of the two styles and an unmapped day gets neither.
 */
package com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppointDayDecorator implements DayViewDecorator {
    private static final String TAG="AppointDayDecoration";
    private CalendarDay selectedDay;
    private int today;
    private int month;
    private int todayDate;
    private Context context;
    private Map<Long, Boolean> dates;
    /**
     * The map is kept by reference, not copied, so entries the caller changes later are seen by
     * the next shouldDecorate; keys must equal the millisecond time of each day's Date exactly.
     */
    public AppointDayDecorator(Context context,HashMap<Long, Boolean> dates) {
        this.dates=dates;
        this.context=context;
        today = Calendar.getInstance().get(Calendar.DATE);
        month=Calendar.getInstance().get(Calendar.MONTH);
        todayDate=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The null check must come first because unboxing a missing entry would throw; a key
        // mapped to false, or absent, returns false here.
        if (dates.get(day.getDate().getTime()) != null && dates.get(day.getDate().getTime())) {
            return true;
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view){
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wraper_yue_pic));
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
    }

    public void setSelectedDay(Date selectedDay) {
        this.selectedDay=CalendarDay.from(selectedDay);
    }

}

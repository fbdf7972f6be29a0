/*
 * Tints Saturdays and Sundays with a translucent color background, reading each day's weekday
 * through a single Calendar kept for the decorator's lifetime.
 */
package com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class WeekendDecorator implements DayViewDecorator {

    /**
     * parseColor reads eight hex digits as alpha, red, green, blue, so the leading pair sets a
     * partly transparent fill.
     */
    private static final int weekendColor = Color.parseColor("#228BC34A");

    private final Calendar calendar = Calendar.getInstance();
    private final Drawable highlightDrawable = new ColorDrawable(weekendColor);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // copyTo overwrites the shared calendar's date with this day before the weekday is read,
        // so calls must not run at the same time.
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(highlightDrawable);
    }  
}

/*
 * Disables every day of a MaterialCalendarView it is added to: shouldDecorate returns true for
 * each day regardless of date, so decorate applies the disabled state to all of them.
 */
package com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator;

import android.app.Activity;
import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class AllDaysDecorator implements DayViewDecorator {
        Context context;
        public AllDaysDecorator(Activity context) {
            this.context=context;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {
            // 禁用所有日期
            view.setDaysDisabled(true);
        }
    }

package com.talnetra.luoyang.tianxia.teacherapp.calendar.decorator;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Calendar;

/**
 * Styles days from yesterday to 29 days ahead with darkish text and the calendar_selector
 * drawable. Both bounds are fixed when the decorator is created.
 */
public class RangeDecorator implements DayViewDecorator {
	private final long minMillis;
	private final long maxMillis;
	private Drawable selectorDrawable;
	Context context;
	public RangeDecorator(Activity context) {
		this.context = context;

		minMillis = getMinTime();
		maxMillis = getMaxTime();

		selectorDrawable = context.getResources().getDrawable(R.drawable.calendar_selector);

	}

	private long getMinTime() {
		Calendar calendar = Calendar.getInstance();
		// The day field moves back one, to midnight, where calendar days compare; created on the
		// 10th, the bound is 00:00 on the 9th. Day 1 minus one rolls into the previous month.
		calendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE) - 1);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();  //区间从前一天开始，到29天后结束
	}

	private long getMaxTime() {
		Calendar calendar = Calendar.getInstance();
		// 29 days ahead at the current time of day, past that day's midnight; shouldDecorate treats
		// both bounds as inclusive.
		calendar.add(Calendar.DATE, 29);
		return calendar.getTimeInMillis();
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return day.getDate().getTime() >= minMillis && day.getDate().getTime() <= maxMillis;
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.darkish)));
		view.setSelectionDrawable(selectorDrawable);
	}
}

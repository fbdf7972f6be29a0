// Stands in for xUtils 2 (com.lidroid.xutils.ViewUtils): binds @ViewInject fields and @OnClick/@OnLongClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        try {
            for (Field f : handler.getClass().getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                if (inject != null) {
                    f.setAccessible(true);
                    f.set(handler, root.findViewById(inject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Only OnClick and OnLongClick are wired here; xUtils also binds event annotations such as
        // OnItemClick, and ResInject and PreferenceInject fields.
        for (Method m : handler.getClass().getDeclaredMethods()) {
            OnClick click = m.getAnnotation(OnClick.class);
            OnLongClick longClick = m.getAnnotation(OnLongClick.class);
            if (click != null || longClick != null) {
                m.setAccessible(true);
            }
            for (int id : click != null ? click.value() : new int[0]) {
                root.findViewById(id).setOnClickListener(v -> call(m, handler, v));
            }
            for (int id : longClick != null ? longClick.value() : new int[0]) {
                root.findViewById(id).setOnLongClickListener(v -> (Boolean) call(m, handler, v));
            }
        }
    }

    private static Object call(Method m, Object handler, View v) {
        try {
            return m.invoke(handler, v);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

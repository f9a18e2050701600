// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils: fills the @ViewInject fields declared by
// the handler's own class (static ones too) with findViewById on an activity or a view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(View view) {
        inject(view, view);
    }

    /** Looks the ids up under view and sets them on handler; a missing view leaves the field as it is. */
    public static void inject(Object handler, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View found = view.findViewById(viewInject.value());
            if (found != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, found);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
    }
}

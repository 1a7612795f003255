/*
 * Stand-in for the maker's helper library (not served by any registry): applies ViewById,
 * ViewByIds and OnClick of a target's class to the views under root.
 */
package com.hc.basiclibrary.ioc;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Object target, View root) {
        Class<?> cls = target.getClass();
        for (Field field : cls.getDeclaredFields()) {
            ViewById byId = field.getAnnotation(ViewById.class);
            if (byId != null) set(target, field, root.findViewById(byId.value()));
            ViewByIds byIds = field.getAnnotation(ViewByIds.class);
            if (byIds == null) continue;
            // name[i] takes the view of value[i]; a name with no field of a view's type is skipped
            for (int i = 0; i < byIds.name().length && i < byIds.value().length; i++) {
                try {
                    set(target, cls.getDeclaredField(byIds.name()[i]), root.findViewById(byIds.value()[i]));
                } catch (NoSuchFieldException e) {
                    // not a field of this class
                }
            }
        }
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) continue;
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) continue;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(target, v);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }

    private static void set(Object target, Field field, View view) {
        if (view == null || !field.getType().isInstance(view)) return;
        field.setAccessible(true);
        try {
            field.set(target, view);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

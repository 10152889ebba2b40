/*
 * Assigns views to annotated fields by reflection, walking the target's class chain so fields
 * declared in superclasses are filled too.
 */
package com.selmelia.andframe.bigapple.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets the {@link InjectView} fields of an object, those of its superclasses included.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        // The decor view is the window's root, so ids anywhere in the activity's layout are found.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Sets each {@link InjectView} field of target to root.findViewById(id).
     */
    public static void inject(Object target, View root) {
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // findViewById returns null for an id not under root, and the field is then
                    // set to null; a field whose type cannot hold the view makes Field.set throw
                    // IllegalArgumentException.
                    field.set(target, root.findViewById(injectView.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}

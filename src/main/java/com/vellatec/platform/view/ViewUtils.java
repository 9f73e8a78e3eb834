/*
 * Uses reflection to bind views under a root view into annotated fields and annotated click
 * methods of a target object. inject walks the target's class chain up to the first android,
 * androidx or java class. It then applies fields and clicks class by class, starting from the top
 * app class and moving down. Ids missing from the layout are skipped, so such fields keep their
 * value and such views get no listener.
 */
package com.vellatec.platform.view;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 注解注入：@ViewInject 字段和 @OnClick 方法
 */
public class ViewUtils {

    /**
     * 从 root 中查找控件，填充 target（及其父类）的 @ViewInject 字段，绑定 @OnClick 方法。
     * 布局中不存在的 id：字段保持 null，点击不绑定。
     */
    public static void inject(Object target, View root) {
        // From the topmost app class down, so a subclass binding of the same id wins.
        List<Class<?>> classes = new ArrayList<>();
        // Each class is inserted at index 0, so a chain Child, Base, AppCompatActivity ends as
        // [Base, Child], and the walk stops at the framework class.
        Class<?> cls = target.getClass();
        while (cls != null && !isFrameworkClass(cls)) {
            classes.add(0, cls);
            cls = cls.getSuperclass();
        }
        for (Class<?> c : classes) {
            injectFields(target, root, c);
            injectClicks(target, root, c);
        }
    }

    /**
     * Matches by name prefix only, so the first class under android., androidx. or java. ends the
     * walk together with all of its superclasses.
     */
    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    private static void injectFields(Object target, View root, Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = root.findViewById(inject.value());
            // A missing view leaves the field's current value in place instead of writing null.
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // A field whose type cannot hold the found view ends here with
                // IllegalArgumentException, wrapped with the class and field name.
                throw new RuntimeException("ViewInject failed: " + cls.getName() + "." + field.getName(), e);
            }
        }
    }

    private static void injectClicks(final Object target, View root, Class<?> cls) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // One listener per method is shared by every listed id; the method receives the
            // clicked view, so it can tell the ids apart with getId().
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(target, v);
                    } catch (InvocationTargetException e) {
                        // Rethrow what the click method threw, as a direct listener would.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}

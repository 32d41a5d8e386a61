/*
 * Clears reference fields by reflection so released objects stop holding their resources.
 * deallocate walks from the object's class up to, but not including, Object, and clearFields does
 * the work for each class. The keep argument lets one referenced object survive. A failure on one
 * field is logged and the walk goes on.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object (or a class's statics) holds, so a released screen or view does
 * not keep its bitmaps, skeletons and lists reachable. Primitive and final fields are left alone.
 */
public class Deallocator {

    /**
     * Nulls every non-static reference field of target, declared in its class and superclasses,
     * except fields holding keep.
     */
    public static void deallocate(Object target, Object keep, boolean includeStatics) {
        // A null target does nothing.
        if (target == null) return;
        // Each superclass is visited as well, because getDeclaredFields lists only one class's own
        // fields.
        for (Class c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            clearFields(c, target, keep, includeStatics);
    }

    public static void deallocateFields(Object target, Object keep, boolean includeStatics) {
        deallocate(target, keep, includeStatics);
    }

    public static void release(Object target, Object keep, boolean includeStatics) {
        deallocate(target, keep, includeStatics);
    }

    /**
     * Nulls the static reference fields of type.
     */
    public static void deallocateStatics(Class type, Object keep, boolean includeStatics) {
        // Passing null as the target makes clearFields handle static fields only.
        clearFields(type, null, keep, true);
    }

    public static void clearFields(Class type, Object target, Object keep, boolean statics) {
        Field[] fields = type.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            int mod = f.getModifiers();
            // Synthetic fields, such as an inner class's reference to its outer instance, are also
            // skipped.
            if (f.getType().isPrimitive() || Modifier.isFinal(mod) || f.isSynthetic()) continue;
            boolean isStatic = Modifier.isStatic(mod);
            // With no target, only static fields qualify. With a target, instance fields always
            // qualify, and static fields only when statics is true.
            if (target == null ? !isStatic : (isStatic && !statics)) continue;
            try {
                f.setAccessible(true);
                // Static fields are read and written with a null receiver, as Field requires.
                Object value = f.get(isStatic ? null : target);
                // keep is compared by identity, so only that exact object is spared; an equal but
                // different object is still cleared.
                if (value == null || value == keep) continue;
                f.set(isStatic ? null : target, null);
            } catch (Exception e) {
                Debug.logInfo("Deallocator: " + type.getSimpleName() + "." + f.getName() + " " + e.getMessage());
            }
        }
    }
}

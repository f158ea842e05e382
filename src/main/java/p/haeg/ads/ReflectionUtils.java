/*
 * Reflection helpers for looking inside ad and platform objects: finding fields by name or by type
 * name, reading a field with access checks turned off, and collecting fields across a bounded part
 * of a class hierarchy. getAllFields walks superclasses, stops at any class named in
 * excludedClassNames, and then narrows the list through excludeTypeFields or excludeStringFields,
 * which both defer to AdUtils2. getCurrentActivity reads ActivityThread's private activity
 * records. The reflective exceptions each method catches are swallowed and come back as null or an
 * empty result.
 */
package p.haeg.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ReflectionUtils {
    public static final Set<String> excludedClassNames = createExcludedClassNames();
    public static final boolean hasAppCompat = AdUtils2.isClassAvailable("androidx.appcompat.app.AppCompatActivity");

    @Nullable
    public static Field findField(@NonNull Class<?> clazz, @NonNull String fieldName) {
        // Searches the class and then each superclass in turn, so the nearest declaration wins
        // when a subclass hides a parent field; returns null once the walk passes Object without a
        // match.
        Field field = null;
        do {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
            }

            clazz = clazz.getSuperclass();
        } while (field == null && clazz != null);
        return field;
    }

    @Nullable
    public static Field findFieldByTypeName(@NonNull Class<?> clazz, @NonNull String typeName) {
        // Only the class's own declared fields are checked, not inherited ones, and the match is
        // on the simple type name, so same-named types from different packages both match; the
        // first hit in getDeclaredFields order is returned.
        for (Field field : clazz.getDeclaredFields()) {
            if (TextUtils.equals(field.getType().getSimpleName(), typeName)) {
                return field;
            }
        }
        return null;
    }

    // Reads the first non-paused activity from ActivityThread's internal records
    @Nullable
    public static Activity getCurrentActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField;
            activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            if (activities == null)
                return null;
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record whose paused flag is false wins, in the map's iteration order;
                // if every record is paused or the map is empty, the method falls through to null.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException | NoSuchFieldException ignored) {
        }
        return null;
    }


    @Nullable
    public static Object getFieldValue(@NonNull Object adObject, Field field) {
        // A null result means either that the read failed or that the field holds null; callers
        // can't tell these apart.
        Object value = null;
        try {
            field.setAccessible(true);
            value = field.get(adObject);
        } catch (IllegalAccessException | TypeNotPresentException ignored) {
        }
        return value;
    }

    @NonNull
    public static Field[] getAllFields(@Nullable Object obj, boolean filterByType, boolean excludeContexts) {
        // With excludeContexts set, any Context, an Activity included, yields no fields at all.
        if (obj == null || (excludeContexts && isContextOrActivity(obj))) {
            return new Field[0];
        }
        List<Field> fields = new ArrayList<>();
        Class<?> currentClass = obj.getClass();
        int i = 0;
        // Walks at most six levels of the class hierarchy
        while (currentClass != null && i <= 5) {
            try {
                // The walk stops at the first excluded class, so its fields and those of all its
                // ancestors are skipped; for a class that directly extends View, only the
                // subclass's own fields are kept.
                if (isExcludedClass(currentClass)) {
                    break;
                }
                fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
                currentClass = currentClass.getSuperclass();
            } catch (NoClassDefFoundError ignored) {
                currentClass = null;
            }
            i++;
        }

        if (filterByType) {
            return excludeTypeFields(fields);
        } else {
            return excludeStringFields(fields);
        }
    }

    @NonNull
    public static Field[] excludeStringFields(@NonNull List<Field> fields) {
        List<Field> excludedFields = new ArrayList<>();
        for (Field field : fields) {
            // The returned array holds the fields that pass both checks:
            // AdUtils2.isSupportedDifferentType must reject the type against String, and
            // isSdkPackageField must not flag the field.
            if (!AdUtils2.isSupportedDifferentType(field.getType(), String.class) && !AdUtils2.isSdkPackageField(field)) {
                excludedFields.add(field);
            }
        }
        return excludedFields.toArray(new Field[0]);
    }

    @NonNull
    public static Field[] excludeTypeFields(@NonNull List<Field> fields) {
        List<Field> excludedFields = new ArrayList<>();
        for (Field field : fields) {
            // Same shape as excludeStringFields, but the type test is AdUtils2.isSupportedType
            // alone.
            if (!AdUtils2.isSupportedType(field.getType()) && !AdUtils2.isSdkPackageField(field)) {
                excludedFields.add(field);
            }
        }
        return excludedFields.toArray(new Field[0]);
    }

    public static boolean isContextOrActivity(@NonNull Object obj) {
        // hasAppCompat is tested first, and the && short-circuit means the AppCompatActivity type
        // test runs only when that class is on the classpath.
        return obj instanceof Context || (hasAppCompat && obj instanceof AppCompatActivity);
    }

    public static boolean isExcludedClass(@Nullable Class<?> clazz) {
        // A null class counts as excluded; matching is by exact name, so a subclass of a listed
        // class is not itself excluded.
        return clazz == null || excludedClassNames.contains(clazz.getName());
    }

    public static Set<String> createExcludedClassNames() {
        Set<String> excludedClassNames = new HashSet<>();
        excludedClassNames.add(View.class.getName());
        excludedClassNames.add(TelephonyManager.class.getName());
        excludedClassNames.add(Intent.class.getName());
        excludedClassNames.add(Method.class.getName());
        excludedClassNames.add(Logger.class.getName());
        excludedClassNames.add(Trace.class.getName());
        excludedClassNames.add(Sensor.class.getName());
        return excludedClassNames;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }
}

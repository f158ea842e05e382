/*
 * Static helpers shared by the ad code: main-thread dispatch through AppExecutor, sampling,
 * stack-trace and MD5 text, a set of value types for reflective field handling, URL extraction
 * with one shared regex, version parsing and finishing an activity. Only the type set and the
 * compiled pattern are shared, and both are built once at class load. finishActivityAsync goes
 * through runOnMainThread, which uses isMainThread, so finish always runs on the main thread
 * whatever thread calls it.
 */
package p.haeg.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdUtils2 {

    /**
     * On the main thread the runnable finishes before this returns; on any other thread it is only
     * queued and runs later.
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            AppExecutor.getInstance().post(runnable);
        }
    }

    public static void runDelayed(@NonNull Runnable runnable, long delay) {
        AppExecutor.getInstance().postDelayed(runnable, delay);
    }

    /**
     * Draws a uniform float in [0, 1) and keeps the event when the draw is at or below the rate,
     * so 0.25 passes about one call in four, a rate of 1.0 or more always passes and a negative
     * rate never does.
     */
    public static boolean passesSampleRate(Double sampleRate) {
        return new Random().nextFloat() <= sampleRate;
    }

    public static String getStackTraceText(@NonNull Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 16 digest bytes as
     * 32 lowercase hex digits, or an empty string if MD5 is unavailable.
     */
    public static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] byteData = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte byteDatum : byteData) {
                // Masking with 0xff turns a byte of -1 into 255, giving "ff" rather than
                // "ffffffff"; the loop pads single digits, so 10 becomes "0a".
                StringBuilder hexString = new StringBuilder(Integer.toHexString(byteDatum & 0xff));
                while (hexString.length() < 2) {
                    hexString.insert(0, "0");
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
            return "";
        }
    }

    /**
     * Looked up by exact Class identity, so subclasses and unlisted array types such as char[] or
     * String[] do not match.
     */
    public static final Set<Class<?>> supportedTypes = createSupportedTypes();

    public static Set<Class<?>> createSupportedTypes() {
        Set<Class<?>> types = new HashSet<>();
        types.add(Boolean[].class);
        types.add(Boolean.class);
        types.add(boolean[].class);
        types.add(boolean.class);
        types.add(Character[].class);
        types.add(Character.class);
        types.add(char.class);
        types.add(Byte[].class);
        types.add(Byte.class);
        types.add(byte[].class);
        types.add(byte.class);
        types.add(Short[].class);
        types.add(Short.class);
        types.add(short[].class);
        types.add(short.class);
        types.add(Integer[].class);
        types.add(Integer.class);
        types.add(int[].class);
        types.add(int.class);
        types.add(Long[].class);
        types.add(Long[][].class);
        types.add(Long.class);
        types.add(long[].class);
        types.add(long.class);
        types.add(Float[].class);
        types.add(Float.class);
        types.add(float[].class);
        types.add(float.class);
        types.add(Double[].class);
        types.add(Double.class);
        types.add(double[].class);
        types.add(double.class);
        types.add(Void.class);
        types.add(void.class);
        types.add(Class.class);
        types.add(Class[].class);
        types.add(String.class);
        types.add(BigInteger.class);
        types.add(BigDecimal.class);
        types.add(AtomicBoolean.class);
        types.add(AtomicInteger.class);
        types.add(AtomicLong.class);
        return types;
    }

    /**
     * True only for a listed type that is a different Class object from the second argument:
     * (int.class, Integer.class) is true, (int.class, int.class) is false.
     */
    public static boolean isSupportedDifferentType(Class<?> clazz, Class<?> encryptedClazz) {
        return clazz != encryptedClazz && isSupportedType(clazz);
    }

    public static boolean isSupportedType(Class<?> clazz) {
        return supportedTypes.contains(clazz);
    }

    /**
     * Tests the package of the field's declared type, not of the class that declares it, so a
     * String field in an SDK class gives false, as do primitive and array types, which have no
     * package.
     */
    public static boolean isSdkPackageField(@NonNull Field field) {
        Package fieldPackage = field.getType().getPackage();
        return fieldPackage != null && fieldPackage.getName() != null &&
                (fieldPackage.getName().startsWith("com.mibefen") || fieldPackage.getName().startsWith("p.haeg.ads"));
    }

    @NonNull
    public static String substringSafe(@NonNull String input, int start, int endExclusive) {
        // Only the end is clamped: ("abcdef", 2, 100) gives "cdef", while a negative start or one
        // past the length still throws from substring.
        return input.substring(start, Math.min(endExclusive, input.length()));
    }

    /**
     * Matches a listed scheme in any letter case, a colon, one or more "//" or backslash
     * separators, then a greedy run of characters from the bracketed class.
     */
    public static final Pattern pattern = Pattern.compile("((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);

    /**
     * Every full match goes into a set, so a URL that occurs twice is returned once, and text with
     * no match gives an empty set.
     */
    @NonNull
    public static Set<String> extractUrls(@NonNull String input) {
        Set<String> regUrls = new HashSet<>();
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            regUrls.add(matcher.group(0));
        }
        return regUrls;
    }

    @NonNull
    public static Set<String> extractUrlsFromJson(@Nullable JSONObject jsonObject) {
        Set<String> urls = new HashSet<>();
        if (jsonObject == null) {
            return urls;
        }
        for (String value : JsonUtils.collectStrings(jsonObject)) {
            Matcher matcher = pattern.matcher(value);
            while (matcher.find()) {
                urls.add(matcher.group(0));
            }
        }
        return urls;
    }

    @NonNull
    public static Integer parseVersionCode(@NonNull String version) {
        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        try {
            return Integer.parseInt(version.replace(".", ""));
        } catch (NumberFormatException numberFormatException) {
            return -1;
        }
    }

    /**
     * A null or empty allow-list admits every value; otherwise membership uses equals, so a null
     * value passes only if the array holds null.
     */
    public static <T> boolean isAllowedValue(@Nullable T[] allowedValues, T value) {
        return allowedValues == null || allowedValues.length < 1 || Arrays.asList(allowedValues).contains(value);
    }

    public static boolean isClassAvailable(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public static boolean isMainThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        } else {
            return Thread.currentThread() == Looper.getMainLooper().getThread();
        }
    }

    /**
     * Returns false when there is no live, undestroyed activity; otherwise returns true at once,
     * which can be before finish has run when called off the main thread.
     */
    public static boolean finishActivityAsync(WeakReference<Activity> activityRef) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
            return false;
        }
        AdUtils2.runOnMainThread(() -> {
            // Checked again because the activity can be collected or destroyed between scheduling
            // and running; clearing after finish makes later calls return false.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            activityRef.get().finish();
            activityRef.clear();
        });
        return true;
    }

}

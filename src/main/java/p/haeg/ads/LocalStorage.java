/*
 * A process-wide key-value store over one private SharedPreferences file, plus a files directory
 * inside the app's files dir. getInstance builds the single instance once from the application
 * context and fetches the SharedConfig. The constructor fills the static prefs, editor and
 * directory path, so every instance method needs that first call. Objects are stored as Gson JSON
 * strings. Files are written to the directory, and a success flag and timestamp are then recorded
 * in preferences.
 */
package p.haeg.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class LocalStorage {

    /**
     * Set by the first getInstance call; later calls return it whatever context they are given.
     */
    public static LocalStorage instance;

    public static SharedConfig configStore;

    public static SharedPreferences prefs;
    /**
     * One editor is shared by every write; each put applies at once, so edits never build up
     * uncommitted.
     */
    public static SharedPreferences.Editor prefsEditor;

    public static String gefilesDir;


    @SuppressLint("CommitPrefEdits")
    public LocalStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        gefilesDir = context.getFilesDir() + "/" + "GEFiles";
    }

    /**
     * The context is used only on the first call, when the instance and configStore are created.
     */
    public static LocalStorage getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new StorageBuilder(context).build();
            configStore = SharedConfig.getInstance(context);
        }
        return instance;
    }

    @NonNull
    public static LocalStorage getExisting() {
        // Holds nothing until getInstance has run, because it creates no instance itself.
        return instance;
    }

    @NonNull
    public static SharedConfig getConfigStore() {
        return configStore;
    }

    // ================ BASIC METHODS ================

    public <T> void putObject(@NonNull String key, T object, @NonNull Type type) {
        if (object == null) {
            // Writing a null string makes SharedPreferences drop the key, so a later contains
            // returns false.
            prefsEditor.putString(key, null).apply();
            return;
        }
        String jsonStr = new GsonBuilder().create().toJson(object, type);
        putString(key, jsonStr);
    }

    public <I> void putWrapper(@NonNull String key, @NonNull SafeStack<I> wrapper) {
        // A type variable cannot be captured in a TypeToken (Gson rejects it); the elements are
        // written by their runtime type.
        Type type = new TypeToken<SafeStack<Object>>() {
        }.getType();
        putObject(key, wrapper, type);
    }

    public void putBoolean(@NonNull String key, boolean val) {
        // apply writes to disk in the background and returns at once, without a result.
        prefsEditor.putBoolean(key, val).apply();
    }

    public void putString(@NonNull String key, String value) {
        prefsEditor.putString(key, value).apply();
    }

    public void putStringSync(@NonNull String key, String value) {
        // commit writes synchronously before returning, unlike the apply used by the other
        // setters.
        prefsEditor.putString(key, value).commit();
    }

    public void putLong(@NonNull String key, long val) {
        prefsEditor.putLong(key, val).apply();
    }

    public boolean getBoolean(@NonNull String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    @Nullable
    public String getString(@NonNull String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(@NonNull String key, long def) {
        return prefs.getLong(key, def);
    }

    public void remove(@NonNull String key) {
        prefsEditor.remove(key).apply();
    }

    public void removeAll(String... keys) {
        // With no keys, nothing is removed and apply is not called.
        if (keys.length < 1) return;
        // All removals go out in a single apply.
        for (String key : keys) prefsEditor.remove(key);
        prefsEditor.apply();
    }

    // ================ SPECIFIC METHODS ================

    @NonNull
    public <T> SafeStack<T> getWrapper(String key, Class<T> klass) {
        // Declared raw so it can take the Gson result built from a runtime type.
        SafeStack chain = new SafeStack<T>();
        try {
            String jsonStr;
            Gson gson = new GsonBuilder().create();
            // A missing key returns the empty stack without parsing anything.
            if ((jsonStr = prefs.getString(key, null)) == null) return chain;
            // Builds SafeStack<klass> at runtime so elements are read as klass; for example,
            // String.class gives SafeStack<String>.
            chain = gson.fromJson(jsonStr, $Gson$Types.newParameterizedTypeWithOwner(null, SafeStack.class, klass));
        } catch (JsonSyntaxException e) {
            // stored text cannot be parsed; fall back to an empty stack
            chain = new SafeStack<T>();
        }
        return chain;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void markFileVerified(String fileName, String content, String contentFlag, String contentDate) {
        // The flag and timestamp are set only if the write succeeds, so a failed write leaves the
        // earlier values unchanged.
        boolean result = FileUtils.writeFile(gefilesDir, content, fileName);
        if (result) {
            putBoolean(contentFlag, result);
            putLong(contentDate, System.currentTimeMillis());
        }
    }

    @NonNull
    public String readFile(String fileName) {
        File file = new File(gefilesDir, fileName);
        String result = "";
        try {
            result = FileUtils.readFile(file.getPath());
        } catch (Exception ignored) {}
        return result;
    }

    public static class StorageBuilder {

        @NonNull
        public final WeakReference<Context> contextRef;

        public StorageBuilder(@NonNull Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // The application context is stored, not the one passed in.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public LocalStorage build() {
            return new LocalStorage(contextRef.get());
        }
    }
}

/*
 * Exposes typed application settings as public preference objects on a lazily built singleton, so
 * callers write getAppSetting(ctx).FIELD.set(v) and FIELD.get(). Each object pairs a key and a
 * default with a CommonPreference subclass that reads and writes one SharedPreferences value type.
 * CommonPreference picks the store, resolves the default and, when asked, caches the last value.
 * The constructor points the global, profile and default-profile references at the same
 * JUST_SYSTEM_CONFIG file, so the global flag selects the same file either way. A separate static
 * string map holds config values in memory under its own lock and is never written to disk.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Set;

/**
 * 维护系统参数,以SharedPreferences方式持久化DIY
 * 用法：
 * 1。增加一个成员变量，如xxx,类型为{@link CommonPreference}
 * 2。实例: xxx = new {@link StringPreference} (...,false)  ;
 * <p>
 * 3。设置值调用：getAppSetting(context).xxx.set(...)
 * 4。获取值：getAppSetting(context).xxx.get()
 * 5。可自行扩展获取对象和/或者设置对象
 */

public class AppSetting {
    // global preference
    private static String SHARED_PREFERENCES_NAME = "JUST_SYSTEM_CONFIG";

    /**
     * Volatile so that the double-checked creation in getAppSetting hands other threads a fully
     * constructed instance.
     */
    private static volatile AppSetting INSTANCE = null;

    /**
     * Application context, held for the singleton's lifetime and used to open the preference file.
     */
    private Application ctx;

    // global preference
    private SharedPreferences defaultProfilePreferences, profilePreferences, globalPreferences;

    /**
     * In-memory config shared by all callers; every accessor locks on this map. Nothing here
     * persists it, so it starts empty again after the process restarts.
     */
    private static HashMap<String, String> globalConfig = new HashMap<String, String>();

    /**
     * Reads and writes an int under its id. The other typed subclasses follow the same shape; only
     * the SharedPreferences call differs, while the choice of store, the default and caching come
     * from CommonPreference.
     */
    private class IntPreference extends CommonPreference<Integer> {
        private IntPreference(String id, int defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        private IntPreference(String id, int defaultValue, boolean global, boolean cache) {
            super(id, global, cache, defaultValue);
        }

        @Override
        protected Integer getValue(SharedPreferences prefs, Integer defVal) {
            return prefs.getInt(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, Integer value) {
            Editor editor = prefs.edit();
            editor.putInt(getId(), value);
            return editor.commit();
        }

        /**
         * The force flag plays no part here; this delegates to get(), so it follows the same
         * caching rules. The other subclasses do the same.
         */
        @Override
        public Integer get(boolean force) {
            return get();
        }
    }

    private class LongPreference extends CommonPreference<Long> {
        private LongPreference(String id, Long defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        private LongPreference(String id, Long defaultValue, boolean global, boolean cache) {
            super(id, global, cache, defaultValue);
        }

        @Override
        protected Long getValue(SharedPreferences prefs, Long defVal) {
            return prefs.getLong(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, Long value) {
            Editor editor = prefs.edit();
            editor.putLong(getId(), value);
            return editor.commit();
        }

        @Override
        public Long get(boolean force) {
            return get();
        }
    }

    private class FloatPreference extends CommonPreference<Float> {
        private FloatPreference(String id, Float defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        private FloatPreference(String id, Float defaultValue, boolean global, boolean cache) {
            super(id, global, cache, defaultValue);
        }

        @Override
        protected Float getValue(SharedPreferences prefs, Float defVal) {
            return prefs.getFloat(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, Float value) {
            Editor editor = prefs.edit();
            editor.putFloat(getId(), value);
            return editor.commit();
        }

        @Override
        public Float get(boolean force) {
            return get();
        }
    }

    private class StringPreference extends CommonPreference<String> {

        private StringPreference(String id, String defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        @Override
        protected String getValue(SharedPreferences prefs, String defVal) {
            return prefs.getString(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, String value) {
            Editor editor = prefs.edit();
            editor.putString(getId(), value);
            return editor.commit();
        }

        @Override
        public String get(boolean force) {
            return get();
        }

    }

    /**
     * Stores a set of strings: the Set passed to set goes straight to putStringSet, and get
     * returns whatever getStringSet gives back.
     */
    private class SetStringPreference extends CommonPreference<Set<String>> {

        private SetStringPreference(String id, Set<String> defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        @Override
        protected Set<String> getValue(SharedPreferences prefs, Set<String> defVal) {
            return prefs.getStringSet(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, Set<String> value) {
            Editor editor = prefs.edit();
            editor.putStringSet(getId(), value);
            return editor.commit();
        }

        @Override
        public Set<String> get(boolean force) {
            return get();
        }

    }

    private class BooleanPreference extends CommonPreference<Boolean> {

        private BooleanPreference(String id, boolean defaultValue, boolean global) {
            super(id, global, defaultValue);
        }

        private BooleanPreference(String id, boolean defVal, boolean global, boolean cache) {
            super(id, global, cache, defVal);
        }

        @Override
        protected Boolean getValue(SharedPreferences prefs, Boolean defVal) {
            return prefs.getBoolean(getId(), defVal);
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, Boolean value) {
            Editor editor = prefs.edit();
            editor.putBoolean(getId(), value);
            return editor.commit();
        }

        @Override
        public Boolean get(boolean force) {
            return get();
        }

    }

    // 使用枚举类的序号来映射存储的值,此序号必须为正数才能使之生效
    private class EnumIntPreference<E extends Enum<E>> extends CommonPreference<E> {
        /**
         * Enum constants in ordinal order. The saved int is used as an index into this array, so
         * reordering or inserting constants changes which constant an already saved number maps
         * to.
         */
        private final E[] values;

        private EnumIntPreference(String id, E defaultValue, boolean global, boolean cache, E[] values) {
            super(id, global, cache, defaultValue);
            this.values = values;
        }

        private EnumIntPreference(String id, E defaultValue, boolean global, E[] values) {
            super(id, global, defaultValue);
            this.values = values;
        }

        @Override
        protected E getValue(SharedPreferences prefs, E defVal) {
            // A missing key reads as -1, which is out of range and returns defVal. Example: with
            // three constants, a saved 2 gives values[2], while a saved 3 or -1 gives defVal.
            int savedVal = prefs.getInt(getId(), -1);
            return (savedVal >= 0 && savedVal < values.length) ? values[savedVal] : defVal;
        }

        @Override
        protected boolean setValue(SharedPreferences prefs, E value) {
            // Persists the ordinal, not the constant's name, which is why getValue needs the
            // values array.
            return prefs.edit().putInt(getId(), value.ordinal()).commit();
        }

        @Override
        public E get(boolean force) {
            return get();
        }
    }

    /**
     * Contract for one named setting: get returns the stored value or a default, and set reports
     * whether the write was stored.
     */
    public interface AbstractPreference<T> {
        public String getId();

        public boolean set(T value);

        public T get();

        public T get(final boolean forceRemote);
    }

    public abstract class CommonPreference<T> implements AbstractPreference<T> {
        private final String id;
        private T defaultValue;
        /**
         * Last value read or successfully set. set always updates it, but get consults it only
         * when cache is true.
         */
        private T cachedValue;
        private final boolean global;// 是否全局公有
        /**
         * Stays false unless the four-argument constructor is used, so every setting declared
         * below reads from storage on each get.
         */
        private boolean cache;
        private SharedPreferences cachedPreference;// 仅供判断cachedValue是否有必要重新读取用

        public CommonPreference(String id, boolean global, T defaultValue) {
            this.id = id;
            this.global = global;
            this.defaultValue = defaultValue;
        }

        public CommonPreference(String id, boolean global, boolean cache, T defaultValue) {
            this.id = id;
            this.global = global;
            this.cache = cache;
            this.defaultValue = defaultValue;
        }

        /**
         * In this class the constructor sets both references to the same store, so global and
         * non-global keys land in one file.
         */
        protected SharedPreferences getPreferences() {
            // return default preference if the key is global setting
            // otherwise return profile preference
            return global ? globalPreferences : profilePreferences;
        }

        protected abstract T getValue(SharedPreferences prefs, T defVal);

        protected abstract boolean setValue(SharedPreferences prefs, T value);

        /**
         * For non-global keys, a value saved in the default-profile store replaces the constructor
         * default, read with the subclass's own getValue. Global keys always fall back to the
         * constructor default.
         */
        protected T getDefaultValue() {
            // if key is global, just return default value
            if (global) {
                return defaultValue;
            } else {
                // otherwise the key exist in default profile preferences
                // if default profile preferences has been initialized and the
                // current profile does not have default value set for the key
                if (defaultProfilePreferences.contains(getId()))
                    return getValue(defaultProfilePreferences, defaultValue);
                else {
                    // return default value
                    return defaultValue;
                }
            }
        }

        @Override
        public T get() {

            // Cached path: storage is read again only when nothing is cached yet or when
            // getPreferences now returns a different store than the last read or write used.
            // Otherwise the remembered value comes back without touching storage. A stored null
            // looks the same as nothing cached, so that case is read again on every call.
            if (cache) {
                SharedPreferences curPreference = getPreferences();
                // 指定了不判断即不重新读缓存
                // 只有本轮读取转换后缺省值后一切权威的以其为准,避免cache后setting变得不一致,注意若跨轮则判断是否有必要重新读取，而不是无脑地永久缓存
                if (cachedValue == null || cachedPreference != curPreference) {
                    cachedPreference = curPreference;
                    cachedValue = getValue(cachedPreference, getDefaultValue());
                }
                return cachedValue;
            } else
                return getValue(getPreferences(), getDefaultValue());
        }

        @Override
        public String getId() {
            return id;
        }

        /**
         * Writes first and updates the cache only when commit reports success, so after a failed
         * write get still returns the last stored value.
         */
        @Override
        public boolean set(T vo) {
            SharedPreferences curPreference = getPreferences();
            boolean saved = setValue(curPreference, vo);
            if (saved) {
                // 保存成功才修改
                cachedValue = vo;
                cachedPreference = curPreference;
                return true;
            }
            return false;
        }
    }

    // 定义basicSetting变量
    public CommonPreference<Boolean> BLUETOOTH_DEVICE_STATE = new BooleanPreference("bluetooth_device_state", false,
            true);
    /**
     * Each declared setting uses the three-argument constructor with global set to true, so none
     * is cached and all live in the global store under the key shown.
     */
    public CommonPreference<String> BLUETOOTH_DEVICE_ADDRESS = new StringPreference("bluetooth_device_address", "", true);

    public CommonPreference<String> USER_CODE = new StringPreference("user_code", "", true);

    public CommonPreference<Boolean> BLUETOOL_ADD_OK = new BooleanPreference("bluetool_add_ok", true, true);
    /**
     * Defaults apply only while the key is absent: 0 here, and true for BLUETOOL_ADD_OK above.
     */
    public CommonPreference<Integer> BLUETOOL_ADD_BBC = new IntPreference("bluetool_add_bbc", 0, true);
    public CommonPreference<String> BLUETOOL_NAME = new StringPreference("bluetool_name", "", true);
    public CommonPreference<String> AUTO_FILLING_FLAG = new StringPreference("AUTO_FILLING_FLAG", "", true);

    /**
     * Double-checked lazy creation: the unlocked null check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * building two instances. The application context is cast to Application, so it must be one.
     */
    public static AppSetting getAppSetting(Context context) {
        if (INSTANCE == null) {
            synchronized (context.getApplicationContext()) {
                if (INSTANCE == null)
                    INSTANCE = new AppSetting((Application) context.getApplicationContext());
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so instances come only from getAppSetting.
     */
    private AppSetting(Application context) {
        this.ctx = context;

        // create global preference
        this.globalPreferences = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // on first access to preference framework
        // current profile will be redirected to default profile
        this.defaultProfilePreferences = globalPreferences;
        // All three references now point to one SharedPreferences object, so getPreferences
        // returns the same store for every key and the cache check in get never sees a change of
        // store.
        profilePreferences = defaultProfilePreferences;


    }


    /**
     * Returns the mapped value, or the key itself when no entry exists, so a missing entry comes
     * back as its own name rather than null. Example: with no entry for "abc",
     * getConfigValue("abc") returns "abc".
     */
    public static String getConfigValue(String key) {
        synchronized (globalConfig) {
            if (globalConfig != null && globalConfig.containsKey(key)) {
                return globalConfig.get(key);
            }
            return key;
        }
    }

    /**
     * Checks presence only: a key mapped to null still counts as found.
     */
    public static boolean findConfigValue(String key) {
        synchronized (globalConfig) {
            if (globalConfig != null && globalConfig.containsKey(key)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Both branches end with the key mapped to value, so the call acts as insert-or-replace under
     * the map's lock.
     */
    public static void putConfigValue(String key, String value) {
        synchronized (globalConfig) {
            if (!globalConfig.containsKey(key)) {
                globalConfig.put(key, value);
            } else {
                globalConfig.remove(key);
                globalConfig.put(key, value);
            }
        }
    }

    private SharedPreferences getProfilePreferences() {
        return ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}

package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one SharedPreferences file. init must run first; otherwise every call throws
 * NullPointerException on mActivity.
 */
public class PlayerPrefs {
    private static Activity mActivity = null;
    private static String PREFS_NAME;
    public static void init(final Activity activity) {
        mActivity = activity;
        // The file name depends on the host package. Changing this suffix points at a new, empty
        // file.
        PREFS_NAME = AppUtil.getHostPackageName() + ".v2.playerprefs";
    }

    /**
     * Load boolean data.
     *
     * @param key (String key, if not exist then return default)
     * @param defaultValue (Default Value, if key not exist or error then return default value)
     * @return boolean
     */
    public static boolean getBoolForKey(String key, boolean defaultValue) {
        boolean bRet = defaultValue;
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The typed getter throws ClassCastException when the stored type differs. The catch then
        // converts the raw stored value instead.
        try {
            bRet = settings.getBoolean(key, bRet);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            if (value instanceof String) {
                // parseBoolean is true only for "true", ignoring case. Stored numbers map to true
                // when non-zero.
                bRet = Boolean.parseBoolean(value.toString());
            }
            if (value instanceof Integer) {
                bRet = (Integer)value != 0;
            }
            if (value instanceof Float) {
                bRet = (float)value != 0;
            }
        }
        return bRet;
    }

    /**
     * Load int data.
     *
     * @param key (String key, if not exist then return default) 
     * @param defaultValue (Default Value, if key not exist or error then return default value) 
     * @return int
     */
    public static int getIntForKey(String key, int defaultValue) {
        int iRet = defaultValue;
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            iRet = settings.getInt(key, iRet);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            if (value instanceof String) {
                // A non-numeric string keeps defaultValue.
                try {
                    iRet = Integer.parseInt(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }

            if (value instanceof Float) {
                // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A stored Long
                // falls through and keeps defaultValue.
                iRet = (int)(float)value;
            }

            // A stored false keeps defaultValue rather than giving 0.
            if (value instanceof Boolean && (boolean)value) {
                iRet = 1;
            }
        }
        return iRet;
    }

    /**
     * Load long data.
     *
     * @param key (String key, if not exist then return default)
     * @param defaultValue (Default Value, if key not exist or error then return default value)
     * @return long
     */
    public static long getLongForKey(String key, long defaultValue) {
        long lRet = defaultValue;
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            lRet = settings.getLong(key, lRet);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            if (value instanceof String) {
                try {
                    lRet = Long.parseLong(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }

            if (value instanceof Float) {
                // The cast truncates toward zero. A stored Integer is not converted and keeps
                // defaultValue.
                lRet = (long)(float)value;
            }

            // A stored false keeps defaultValue rather than giving 0.
            if (value instanceof Boolean && (boolean)value) {
                lRet = 1;
            }
        }
        return lRet;
    }

    /**
     * Load float data.
     *
     * @param key (String key, if not exist then return default)
     * @param defaultValue (Default Value, if key not exist or error then return default value)
     * @return float
     */
    public static float getFloatForKey(String key, float defaultValue) {
        float fRet = defaultValue;
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            fRet = settings.getFloat(key, fRet);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            if (value instanceof String) {
                try {
                    fRet = Float.parseFloat(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }

            if (value instanceof Integer) {
                // An Integer widens exactly for small values. A stored Long keeps defaultValue.
                fRet = (Integer)value;
            }

            if (value instanceof Boolean && (boolean)value) {
                fRet = 1;
            }
        }
        return fRet;
    }

    /**
     * Load string data.
     *
     * @param key (String key, if not exist then return default)
     * @param defaultValue (Default Value, if key not exist or error then return default value)
     * @return String
     */
    public static String getStringForKey(String key, String defaultValue) {
        String sRet = defaultValue;
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            sRet = settings.getString(key, sRet);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(key);
            // Reached only when the key holds a non-String, so toString renders it, e.g. stored
            // int 5 gives "5".
            sRet = value.toString();
        }
        return sRet;
    }

    /**
     * Store boolean data.
     *
     * @param key (String key)
     * @param value (boolean value)
     */
    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Store int data.
     *
     * @param key (String key)
     * @param value (int value)
     */
    public static void setIntForKey(String key, int value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Store long data.
     *
     * @param key (String key)
     * @param value (long value)
     */
    public static void setLongForKey(String key, long value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Store float data.
     *
     * @param key (String key)
     * @param value (float value)
     */
    public static void setFloatForKey(String key, float value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Store string data.
     *
     * @param key (String key)
     * @param value (String value)
     */
    public static void setStringForKey(String key, String value) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void deleteValueForKey(String key) {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Clears every key in this file, including the cached device values read by DeviceAdapter.
     */
    public static void removeAllValueAndKey() {
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

}

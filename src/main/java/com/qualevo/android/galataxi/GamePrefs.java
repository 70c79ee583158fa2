package com.qualevo.android.galataxi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides access to the game preferences, which are stored using
 * {@link android.content.SharedPreferences} to persist data between sessions.
 */
public final class GamePrefs {

    /**
     * The list of {@link String}-typed preference names we are storing.
     */
    public static final String[] STRING_KEYS = {"username", "laststatsupload", "news", "lastnewscheck"};


    /**
     * The list of {@code int}-typed preference names we are storing.
     */
    public static final String[] INT_KEYS = {
        "appvers",
        "playcount",
        "replaycount",
        "clkdRP",
        "clkdEG",
        "clkdPR",
        "clkdMT",
        "demoplaycount",
        "newsversion",
        "lastchapter"
    };

    /**
     * The list of {@code boolean}-typed preference names we are storing.
     */
    public static final String[] BOOL_KEYS = {
        "cinematic",
        "framerate",
        "useselect",
        "musicon",
        "soundon",
        "rated",
        "ackedterms",
        "newsread",
        "360promptread",
        "tourpromptread",
        "lowfuelpromptread",
        "declinedterms",
    };


    /**
     * Name of the preferences file.
     */
    private static final String PREFS_FILE = "9qv07q36umghy85dj7t7j";


    /**
     * The keys the values are actually stored under.
     * <p/>
     * Order is all boolean preferences, in the order of {@link #BOOL_KEYS},
     * then ints (in {@link #INT_KEYS}), and finally our {@link String}s in
     * {@link #STRING_KEYS}.
     */
    private final static String[] storageKeys = {

        // BOOLEANS:

        "sflhfsc",
        "kjrnvsf",
        "yibwjvu",
        "rjhffhm",
        "irkmdhs",
        "yoiejdj",
        "mpw5fds",
        "gijl327",
        "g78nfnbs",
        "g93fnwaas",
        "dnd9s4ess",
        "ipa2swg",

        // INTS:

        "nwitvks",
        "zwilvyl",
        "gdkjisf",
        "oitoewv",
        "ouozwmv",
        "tjbawik",
        "mmaloy8",
        "gdslp0k",
        "hm7623hf5",
        "fkjg9kww",

        // STRINGS:

        "whwdfhcs",
        "whcsd6ds",
        "gj8wirjs",
        "jgv4bg0"

    };




    /**
     * @param ctx
     * @return The {@link SharedPreferences} object for the given {@link Context}.
     */
    public static SharedPreferences getPreferences(final Context ctx) {

        // MODE_PRIVATE limits the file to this app. Every accessor here must be given the object
        // from this method so reads and writes use the same file.
        return ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

    }

    /**
     * @param prefs    The shared preferences file.
     * @param intIndex The index of the int. Zero means first int in {@link #INT_KEYS}.
     * @param value    The new int value.
     */
    public static boolean setIntPref(final SharedPreferences prefs, final int intIndex, final int value) {

        final SharedPreferences.Editor editor = prefs.edit();

        // Int keys sit after the 12 boolean keys in storageKeys, so intIndex 1 ("playcount") maps
        // to storageKeys[13]. There is no range check: an index outside INT_KEYS reaches a
        // neighbouring key or throws ArrayIndexOutOfBoundsException.
        editor.putInt(storageKeys[intIndex + INT_BASE], value);

        // commit() writes synchronously and returns false if the write failed; the result goes
        // straight back to the caller.
        return editor.commit();

    }

    /**
     * @param prefs       The shared preferences file.
     * @param stringIndex The index of the string. Zero means first string in {@link #STRING_KEYS}.
     * @param value       The new string value.
     */
    public static boolean setStringPref(final SharedPreferences prefs, final int stringIndex, final String value) {

        final SharedPreferences.Editor editor = prefs.edit();

        // Strings start at STRING_BASE (12 booleans plus 10 ints), so stringIndex 2 ("news") maps
        // to storageKeys[24].
        editor.putString(storageKeys[stringIndex + STRING_BASE], value);

        return editor.commit();

    }

    /**
     * @param prefs        The shared preferences file.
     * @param booleanIndex The index of the boolean. Zero means first boolean in {@link #BOOL_KEYS}.
     * @param value        The new boolean value.
     */
    public static boolean setBooleanPref(final SharedPreferences prefs, final int booleanIndex, final boolean value) {

        final SharedPreferences.Editor editor = prefs.edit();

        // Booleans come first in storageKeys, so their index needs no offset.
        editor.putBoolean(storageKeys[booleanIndex], value);

        return editor.commit();

    }

    /**
     * Commits an empty edit to the preferences file; the given values are not written.
     *
     * @param prefs The shared preferences file.
     * @param ints  The values; {@code null} makes this return {@code false}.
     */
    public static boolean saveIntPrefs(final SharedPreferences prefs, final int[] ints) {

        // Returns before an editor is opened, so a null array never reaches commit().
        if (null == ints) return false;

        final SharedPreferences.Editor editor = prefs.edit();

        return editor.commit();

    }

    /**
     * Save all booleans at once to the preferences file. Use with {@link #loadBooleanPrefs(SharedPreferences, String)}
     *
     * @param prefs The shared preferences file.
     * @param bools The values to save to {@code prefs}.
     */
    public static boolean saveBooleanPrefs(final SharedPreferences prefs, final boolean[] bools) {

        if (null == bools) return false;

        final SharedPreferences.Editor editor = prefs.edit();

        // Entry i is stored under storageKeys[i], so the array must follow BOOL_KEYS order and
        // hold at most 12 values. A shorter array leaves the remaining flags as stored; a longer
        // one writes booleans under the int keys.
        for (int i = 0; i < bools.length; i++)
            editor.putBoolean(storageKeys[i], bools[i]);

        return editor.commit();

    }


    /**
     * Loads all int preferences, in the order of {@link #INT_KEYS}.
     */
    public static int[] loadIntPrefs(final SharedPreferences prefs) {

        final int[] result = new int[INT_KEYS.length];
        // Must hold exactly INT_KEYS.length entries: fewer throws in the loop below, and extras
        // are ignored.
        final int[] defaults = {
            0, //App version.
            0, //PlayCount
            0, //ReplayCount
            0, //clkdRP
            0, //clkdEG
            0, //clkdPR
            0, //clkdMT
            0, //DemoPlayCount
            0, //Last newsversion seen
            0  //Last chapter played
        };

        for (int i = 0; i < result.length; i++)
            result[i] = prefs.getInt(storageKeys[INT_BASE + i], defaults[i]);

        return result;

    }

    /**
     * Loads all boolean preferences, in the order of {@link #BOOL_KEYS}.
     * The defaults of the first three depend on the given device model string.
     */
    public static boolean[] loadBooleanPrefs(final SharedPreferences prefs, final String deviceModel) {

        final boolean[] result = new boolean[BOOL_KEYS.length];
        final boolean[] defaults = new boolean[BOOL_KEYS.length];

        // contains() is case-sensitive and every pattern is lower case, so deviceModel has to arrive
        // lower-cased. A null deviceModel throws NullPointerException.
        defaults[0] = deviceModel.contains("sph-d700") || deviceModel.contains("gt-9000") || deviceModel.contains("gt-i9000")
                          || deviceModel.contains("gt-i9020") || deviceModel.contains("sgh-t959") || deviceModel.contains("sc-02b")
                          || deviceModel.contains("gt-p1000") || deviceModel.contains("shw-m110s") || deviceModel.contains("gt-i5503")
                          || deviceModel.contains("shw-m130l") || deviceModel.contains("nexus s") || deviceModel.contains("sgh-i897");

        // The second flag follows the first device list only.
        defaults[1] = defaults[0];
        // defaults[1] is copied before this block, so these extra models enable only the first
        // flag.
        if (!defaults[0]) {
            defaults[0] = deviceModel.contains("desire") || deviceModel.contains("nexus one") || deviceModel.contains("desire hd")
                              || deviceModel.contains("adr6300");
        }

        // Evaluated independently of the lists above, so a model such as "nexus one" enables both
        // flag 0 and flag 2.
        defaults[2] = deviceModel.contains("htc desire") ||
                          deviceModel.contains("hero") ||
                          deviceModel.contains("nexus one") ||
                          deviceModel.contains("adr6300") ||
                          deviceModel.contains("gt-i5700") ||
                          deviceModel.contains("gt-i5700") ||
                          deviceModel.contains("gt-i5500") ||
                          deviceModel.contains("gt-i5503") ||
                          deviceModel.contains("sph-m910") ||
                          deviceModel.contains("mytouch 3g slide") ||
                          deviceModel.contains("sph-m900") ||
                          deviceModel.contains("t-mobile g1") ||
                          deviceModel.contains("t-mobile g2") ||
                          deviceModel.contains("eris") ||
                          deviceModel.contains("magic") ||
                          deviceModel.contains("motorola_i1") ||
                          deviceModel.contains("sph-m910") ||
                          deviceModel.contains("u8230") ||
                          deviceModel.contains("mb501") ||
                          deviceModel.contains("liberty") ||
                          deviceModel.contains("legend");

        // Indices follow BOOL_KEYS: musicon, soundon and newsread default on; rated and every
        // prompt and terms flag default off.
        defaults[3] = true;
        defaults[4] = true;
        defaults[5] = false;
        defaults[6] = false;
        defaults[7] = true;
        defaults[8] = false;
        defaults[9] = false;
        defaults[10] = false;
        defaults[11] = false;

        for (int i = 0; i < result.length; i++) {

            // A stored value always wins, so the device-dependent defaults apply only until the
            // first save.
            result[i] = prefs.getBoolean(storageKeys[i], defaults[i]);

        }

        return result;

    }

    /**
     * Loads all string preferences, in the order of {@link #STRING_KEYS}.
     */
    public static String[] loadStringPrefs(final SharedPreferences prefs) {

        final String[] result = new String[STRING_KEYS.length];
        // Must match STRING_KEYS in order and length; the third entry is the default for "news".
        final String[] defaults = {
            "",
            "",
            "News and updates for Galataxi will appear here.",
            ""
        };

        for (int i = 0; i < result.length; i++)
            result[i] = prefs.getString(storageKeys[STRING_BASE + i], defaults[i]);

        return result;

    }


    // Offsets of the ints (after bools) and strings (after bools and ints) in storageKeys.

    final static int INT_BASE = BOOL_KEYS.length;
    /**
     * Both offsets come from the key-list lengths, so adding a name to BOOL_KEYS or INT_KEYS
     * shifts every later index. storageKeys needs a matching entry at the same position, or saved
     * values are read under the wrong key.
     */
    final static int STRING_BASE = BOOL_KEYS.length + INT_KEYS.length;
}

/*
 * Stores user settings and session values as key–value pairs in one private SharedPreferences
 * file, through static write/read pairs that each open the file from the Context they are given.
 * Each reader returns its own fixed default when its key has never been written, and most writers
 * have a matching reader under the same key. Two writers also push the new value into static state
 * held elsewhere: the cast flag goes to PlayService and the session id to MainActivity, so those
 * in-memory copies follow every write made here. The class keeps no state of its own beyond the
 * file name.
 */
package com.velbevo.zekart.wildparktv.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.PlayService;

public class PreferencesUserData {

    /**
     * Every accessor shares this one file, so each key string must stay unique across the class.
     * Renaming the file would make values saved earlier unreachable, and every reader would fall
     * back to its default.
     */
    private static final String USER_PREFS_NAME = "UserPrefsFile";

    public static void writeRatio(Context c, int ratio)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ratio_value", ratio);
        editor.apply(); editor.commit();
    }

    public static int readRatio(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
               Context.MODE_PRIVATE);
        // Returns 0 when no ratio has been saved yet.
        return settings.getInt("ratio_value", 0);
    }

    public static void writeCastEnable(Context c, boolean isCastEnable)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("cast_enable", isCastEnable);
        editor.apply(); editor.commit();

        // The flag is stored first and then mirrored into PlayService. readCastEnable only reads
        // the file and does not touch PlayService.
        PlayService.setCastEnable(isCastEnable);
    }

    public static boolean readCastEnable(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Cast stays off (false) until writeCastEnable has stored true.
        return settings.getBoolean("cast_enable", false);
    }

    public static void writeUserPhpSessionId(Context c, String phpCookieId)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pref_phpSESSID", phpCookieId);
        editor.apply(); editor.commit();

        // The session id is mirrored into MainActivity after it is saved, in the same way as the
        // cast flag.
        MainActivity.setUserPhpSessionId(phpCookieId);
    }

    public static String readUserPhpSessionId(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default is the four-letter string "null", not a Java null reference, so a caller
        // checking for a missing id must compare against that text.
        return settings.getString("pref_phpSESSID", "null");
    }

    public static void writeUserAuthorisationData(Context c)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Takes no value from the caller and stores the current time in milliseconds since the
        // epoch under data_auth.
        editor.putLong("data_auth", System.currentTimeMillis());
        editor.apply(); editor.commit();
    }



    public static void writeLang(Context c, String lang)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lang", lang);
        editor.apply(); editor.commit();
    }

    public static String readLang(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Falls back to "uk" when no language has been chosen.
        return settings.getString("lang", "uk");
    }




    public static String readMwDeviceId(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no device id has been stored.
        return settings.getString("mw_device_id", "");
    }

    public static void writeMwDeviceId(Context c, String mw_device_id)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mw_device_id", mw_device_id);
        editor.apply(); editor.commit();
    }


    /**
     * The category comes first in the parameters but is stored under last_genre_id. Both ids go
     * into one editor, so they are saved together; for example, writeLastOpenedInfo(c, 3, 17)
     * makes readLastPlayingChannel return 17 and readLastPlayingCategory return 3.
     */
    public static void writeLastOpenedInfo(Context c, int categoryId, int channelId)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_channel_id", channelId);
        editor.putInt("last_genre_id", categoryId);
        editor.apply(); editor.commit();
    }

    public static int readLastPlayingChannel(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 when nothing has been recorded yet, and the same holds for the category reader
        // below.
        return settings.getInt("last_channel_id", 0);
    }

    public static int readLastPlayingCategory(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("last_genre_id", 0);
    }


    public static void writeChoiceOpenLastPlayChannel(Context c, boolean isOpenLast)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("show_dialog_last_play", isOpenLast);
        editor.apply(); editor.commit();
    }

    public static boolean readChoiceOpenLastPlayChannel(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to false, so this option is off until the user switches it on.
        return settings.getBoolean("show_dialog_last_play", false);
    }
    public static boolean readChoiceSkipUnavailable(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true, so on a fresh install unavailable channels are skipped until the user
        // turns this off.
        return settings.getBoolean("skip_unavailable", true);
    }
    public static void writeChoiceAutoReconnectPlayChannel(Context c, boolean isAutoReconnect)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_reconnect", isAutoReconnect);
        editor.apply(); editor.commit();
    }

    public static void writeChoiceSkipUnavailableChannels(Context c, boolean skip)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("skip_unavailable", skip);
        editor.apply(); editor.commit();
    }

    public static boolean readChoiceAutoReconnectPlayChannel(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Auto-reconnect is on (true) by default.
        return settings.getBoolean("auto_reconnect", true);
    }


    /**
     * Records the update the user chose to skip. Writing code -1 with an empty name clears it,
     * because -1 is also what readSkippedUpdateCode returns when nothing was ever stored.
     */
    public static void writeSkippedUpdate(Context c, int version_code, String version_name)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version_code", version_code);
        editor.putString("version_name", version_name);
        editor.apply(); editor.commit();
    }


    public static int readSkippedUpdateCode(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // A result of -1 means no update is skipped, whether the key is missing or was reset.
        return settings.getInt("version_code", -1);
    }

    public static String  readSkippedUpdateName(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString("version_name", "");
    }

    public static boolean readNeedToUpdateIptvMenu(Context c){
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports that the menu needs updating. The settings
        // screen sets it to true again whenever the skip-unavailable switch changes.
        return settings.getBoolean("update_iptv_menu", true);
    }

    public static void writeNeedToUpdateIptvMenu(Context c, boolean value)
    {
        SharedPreferences settings = c.getSharedPreferences(USER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("update_iptv_menu", value);
        editor.apply(); editor.commit();
    }
}

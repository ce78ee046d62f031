/*
 * Keeps the app's persistent settings, login state and device identity in one private
 * SharedPreferences file named "prefs", with one getter and setter pair per fixed key. Each getter
 * supplies its own default for a missing key, and each setter opens an editor, writes and commits
 * at once. getDeviceId also writes, creating and saving a random identifier on its first call.
 * setKeyValue and setEtag store values under keys chosen by the caller, in the same file as the
 * fixed keys.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

public class AppPreferences {
    /**
     * Every instance opened with the same Context reads the same underlying file, so values
     * written by one instance are visible to the others; FileHandler creates a fresh instance
     * whenever it needs the security level.
     */
    private SharedPreferences preferences;
    private static final String FILE = "prefs";
    private static final String KEY_REG_ID = "key_reg_id";
    private static final String KEY_REG_VERSION = "key_reg_version";
    private static final String KEY_DEVICE_REGISTERED = "key_device_registered";
    private static final String KEY_DEVICE_ID = "key_device_id";
    private static final String KEY_USERNAME = "key_username";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_SECURITY_LEVEL = "key_security_level";
    private static final String KEY_SETUP_DONE = "key_setup_done";
    private static final String KEY_MEMBER_NUMBER = "key_member_number";
    private static final String KEY_SID = "key_sid";
    private static final String KEY_EMERGENCY_CONTACT_NUMBER = "key_emergency_contact_number";
    private static final String KEY_CLIENT_UPDATES_APP = "key_client_updates_app";
    private static final String KEY_ICON_COLOR = "key_icon_color";
    private static final String KEY_APP_VERSION = "key_app_version";
    private static final String KEY_BADGE_COUNT = "key_badge_count";
    private static final String KEY_WINNER = "key_winner";

    public AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; the file is created on the first commit if it
        // does not exist.
        preferences  = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }


    public boolean isSetupDone(){
        return preferences.getBoolean(KEY_SETUP_DONE, false);
    }

    public void setupDone(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SETUP_DONE, true);
        // commit writes synchronously, so the value is on disk before the method returns; every
        // setter below follows the same edit, put and commit steps.
        editor.commit();
    }

    /**
     * Stores an HTTP ETag per downloaded file; getEtag returns an empty string when none has been
     * saved, so callers can treat "" as no cached version.
     */
    public void setEtag(String fileName , String etag){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileName, etag);
        editor.commit();
    }


    public String getEtag(String fileName){
        // The file name itself is the prefs key, so it shares the file with the fixed keys below. A
        // file name equal to one of them would overwrite it.
        return preferences.getString(fileName, "");
    }

    public String getRegId(){
        // Null means no registration id was ever stored.
        return preferences.getString(KEY_REG_ID, null);
    }

    public void setRegId(String regId){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_REG_ID, regId);
        editor.commit();
    }

    public void setDeviceRegistered(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DEVICE_REGISTERED, true);
        editor.commit();
    }

    public boolean isDeviceRegistered(){
        return preferences.getBoolean(KEY_DEVICE_REGISTERED, false);
    }

    public void invalidateDeviceRegistration(){
        SharedPreferences.Editor editor = preferences.edit();
        // Writes false instead of removing the key; isDeviceRegistered gives the same result
        // either way.
        editor.putBoolean(KEY_DEVICE_REGISTERED, false);
        editor.commit();
    }

    public int getRegisteredVersion(){
        // Integer.MIN_VALUE marks "never stored"; every real version compares greater than or
        // equal to it, so an absent value reads as older than any stored one.
        return preferences.getInt(KEY_REG_VERSION, Integer.MIN_VALUE);
    }

    public void setRegisteredVersion(int version){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_REG_VERSION, version);
        editor.commit();
    }

    /**
     * Clears username, password and security level in a single commit; member number, SID and
     * device id stay. Afterwards getSecurityLevel returns null, which FileHandler's landing page
     * reads as the "member" role.
     */
    public void removeLoginCredential(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_SECURITY_LEVEL);
        editor.commit();
    }

    public String getDeviceId(){
        String id = preferences.getString(KEY_DEVICE_ID, null);
        // The id is created lazily on the first call and then persisted, so each later call
        // returns the same string until app data is cleared.
        if (id == null){
            SecureRandom random = new SecureRandom();
            // 130 random bits in base 32 (5 bits per digit) give at most 26 digits, fewer when the
            // leading bits are zero; toUpperCase turns the letter digits a to v into A to V.
            id = new BigInteger(130, random).toString(32).toUpperCase();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_DEVICE_ID, id);
            editor.commit();
        }
        return id;
    }

    public void updateUsernamePassword(String username, String password){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public void updateSecurityLevel(String securityLevel){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SECURITY_LEVEL, securityLevel);
        editor.commit();
    }

    public String getUsername(){
        return preferences.getString(KEY_USERNAME, null);
    }

    public String getPassword(){
        return preferences.getString(KEY_PASSWORD, null);
    }

    public String getSID(){
        return preferences.getString(KEY_SID, null);
    }

    public String getSecurityLevel(){
        return preferences.getString(KEY_SECURITY_LEVEL, null);
    }

    /**
     * Arbitrary keys land in the same file as the fixed keys above, so a caller-supplied key equal
     * to one of them overwrites that setting.
     */
    public void setKeyValue(String key , String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public String getValueForKey(String key){
        // Returns "0" when the key is absent; getString throws ClassCastException if the key holds
        // a non-string value, such as the boolean written by setupDone.
        return preferences.getString(key, "0");
    }


    public String getMemberNumber(){
        return preferences.getString(KEY_MEMBER_NUMBER, null);
    }

    public void setMemberNumber(String memberNumber){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_MEMBER_NUMBER, memberNumber);
        editor.commit();
    }


    public void setSID(String sid){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SID, sid);
        editor.commit();
    }

    public String getEmergencyContactNumber(){
        return preferences.getString(KEY_EMERGENCY_CONTACT_NUMBER, "5555");
    }

    public void setEmergencyContactNumber(String number){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_EMERGENCY_CONTACT_NUMBER, number);
        editor.commit();
    }


    public String getClientUpdatesApp(){
        return preferences.getString(KEY_CLIENT_UPDATES_APP, "N");
    }

    public void setClientUpdatesApp(String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CLIENT_UPDATES_APP, value);
        editor.commit();
    }

    public String getIconColor(){
        return preferences.getString(KEY_ICON_COLOR, "white");
    }

    public void setIconColor(String iconColor){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ICON_COLOR, iconColor);
        editor.commit();
    }

    public String getAppVersion(){
        // The version is kept as a string defaulting to "1", so callers must parse it before
        // comparing numerically.
        return preferences.getString(KEY_APP_VERSION, "1");
    }

    public void setAppVersion(String version){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_APP_VERSION, version);
        editor.commit();
    }

    public String getBadgeCount(){
        // The badge count is also stored as a string, defaulting to "0" when unset.
        return preferences.getString(KEY_BADGE_COUNT, "0");
    }

    public void setBadgeCount(String badgecount){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_BADGE_COUNT, badgecount);
        editor.commit();
    }

    public String getWinnerValue(){
        // A string flag that defaults to "N" when unset, like getClientUpdatesApp.
        return preferences.getString(KEY_WINNER, "N");
    }

    public void setWinnerValue(String winnervalue){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_WINNER, winnervalue);
        editor.commit();
    }
}

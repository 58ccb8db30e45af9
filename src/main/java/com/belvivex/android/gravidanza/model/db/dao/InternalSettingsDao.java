/*
 * Stores app-wide and per-user settings as name/value InternalSettings rows, looked up by
 * setting_name. getSetting reads the first matching row, and setSetting updates that row or
 * creates one and then saves it. The typed accessors build on these two and convert values to and
 * from strings such as "true"/"false" or numbers. Two static fields cache the last-sync and
 * installation-token rows between calls, and resetDao drops them so the next read goes back to the
 * database. Per-user keys append "_" and the current user's code, so UserDao must have a current
 * user.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.InternalSettings;
import com.belvivex.android.gravidanza.model.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class InternalSettingsDao
        extends AbstractDao<InternalSettings, ApiElement, ConcreteAdapter<ApiElement, InternalSettings>> {

    /**
     * Cached last-sync row; it is never saved itself, because setLastSync persists through
     * setSetting and only mirrors the value here.
     */
    public static InternalSettings lastSynch;
    /**
     * Cached installation-token row loaded by getInstallationToken; null means the next read
     * reloads it from the database.
     */
    public static InternalSettings installationToken;

    public static final String SETTINGS_SMSTEXT_HELPCONTACT = "helpcontacts_smstext";
    public static final String SETTINGS_SMSSECTION_HELPCONTACT = "helpcontact_smssection";
    public static final String SETTINGS_PHONESECTION_HELPCONTACT = "helpcontact_phonesection";
    public static final String SETTINGS_HOSPITALSECTION_HELPCONTACT = "helpcontact_hospitalsection";
    public static final String SETTINGS_LASTSYNC = "last_synch";
    public static final String SETTINGS_FIRSTRUNNING = "first_running";
    public static final String SETTINGS_INSTALLATION_TOKEN = "installation_token";
    public static final String SETTINGS_CALENDAR_TYPE = "calendar_type";
    public static final String SETTINGS_NOTIFICATION_PUSH_ID = "notificationpush_id";
    public static final String SETTINGS_UPGRADED = "upgraded";
    public static final String SETTINGS_PHOTO_PROFILE_DIRECTORY = "profile_photo_directory";
    public static final String SETTINGS_PHOTO_PROFILE_IMAGE = "profile_photo_image";
    public static final String SETTINGS_OLD_DATABASE_BACKUPPED = "old_database_backuped";
    public static final String SETTINGS_OLD_DATABASE_BACKUPPED_02 = "old_database_backuped_2";
    public static final String APPLOG_WISEBOX_ACTIVE = "applog_wisebox_active";

    public static final String SETTINGS_INSTALL_DATA = "install_data";
    public static final String FORCE_PUSH = "force_push";
    public static final String PREGNANCY_IMAGE_URL = "";

    public static final String SETTINGS_HEIGHT = "height";
    public static final String SETTINGS_WEIGHT = "weight";

    /**
     * Values stored under calendar_type; getCalendarType falls back to CALENDAR_TYPE_CLASSIC.
     */
    public static final int CALENDAR_TYPE_CLASSIC = 0;
    public static final int CALENDAR_TYPE_PREGNANCY = 1;

    /**
     * Drops both caches without touching the stored rows; the null checks do not change the
     * outcome.
     */
    public static void resetDao() {
        try {
            if (lastSynch != null) {
                lastSynch = null;
            }

            if (installationToken != null) {
                installationToken = null;
            }
        } catch (Exception e) {
        }
    }

    public static InternalSettings getSetting(String name) {
        // When several rows share a name, only the first one returned is used.
        List<InternalSettings> settings = InternalSettings.find(InternalSettings.class, "setting_name = ?", name);
        return ((settings != null && settings.size() > 0) ? settings.get(0) : null);
    }

    /**
     * Upsert: reuses the first row with this name, or a new row if there is none, so repeated
     * calls never add a second row for a name that already exists.
     */
    public static void setSetting(String name, String value) {
        InternalSettings setting = InternalSettingsDao.getSetting(name);

        if (setting == null)
            setting = new InternalSettings();

        setting.setSettingName(name);
        setting.setSettingValue(value);
        setting.save();
    }

    /**
     * Returns 0 when the row is missing, because the null setting throws and the exception is
     * caught, or when getDoubleValue throws on the stored text.
     */
    public static double getHeight() {
        InternalSettings setting = InternalSettingsDao.getSetting(SETTINGS_HEIGHT);

        Double val = null;

        try {
            val = setting.getDoubleValue();
        } catch (Exception e) {
        }

        return (val != null ? val : 0);
    }

    /**
     * A null height throws NullPointerException before anything is saved.
     */
    public static void setHeight(Double height) {
        InternalSettingsDao.setSetting(SETTINGS_HEIGHT, height.toString());
    }

    public static void setHeight(String height) {
        InternalSettingsDao.setSetting(SETTINGS_HEIGHT, height.toString());
    }

    /**
     * Uses the same fallback as getHeight: 0 when the row is missing or its value cannot be read.
     */
    public static double getWeight() {
        InternalSettings setting = InternalSettingsDao.getSetting(SETTINGS_WEIGHT);

        Double val = null;

        try {
            val = setting.getDoubleValue();
        } catch (Exception e) {
        }

        return (val != null ? val : 0);
    }

    public static void setWeight(Double weight) {
        InternalSettingsDao.setSetting(SETTINGS_WEIGHT, weight.toString());
    }

    public static void setWeight(String weight) {
        InternalSettingsDao.setSetting(SETTINGS_WEIGHT, weight.toString());
    }

    /**
     * Returns the raw value, which may be null or empty; unlike the token and push-id getters, it
     * does not turn an empty value into null.
     */
    public static String getSmsTextHelpContacts() {
        InternalSettings setting = InternalSettingsDao.getSetting(SETTINGS_SMSTEXT_HELPCONTACT);

        return (setting != null ? setting.getSettingValue() : null);
    }

    public static void setSmsTextHelpContacts(String smsText) {
        InternalSettingsDao.setSetting(SETTINGS_SMSTEXT_HELPCONTACT, smsText);
    }

    /**
     * Returns the whole row, or null if this section was never stored.
     */
    public static InternalSettings getSmsSectionHelpContacts() {
        return InternalSettingsDao.getSetting(SETTINGS_SMSSECTION_HELPCONTACT);
    }

    public static void setSmsSectionHelpcontact(String value) {
        InternalSettingsDao.setSetting(SETTINGS_SMSSECTION_HELPCONTACT, value);
    }

    public static InternalSettings getPhoneSectionHelpContacts() {
        return InternalSettingsDao.getSetting(SETTINGS_PHONESECTION_HELPCONTACT);
    }

    public static void setPhoneSectionHelpcontact(String value) {
        InternalSettingsDao.setSetting(SETTINGS_PHONESECTION_HELPCONTACT, value);
    }

    public static InternalSettings getHospitalSectionHelpContacts() {
        return InternalSettingsDao.getSetting(SETTINGS_HOSPITALSECTION_HELPCONTACT);
    }

    public static void setHospitalSectionHelpcontact(String value) {
        InternalSettingsDao.setSetting(SETTINGS_HOSPITALSECTION_HELPCONTACT, value);
    }

    public static InternalSettings getLastSync() {
        // A cached row with a non-empty value wins; otherwise the database row is returned without
        // being put into the cache.
        if (lastSynch == null || lastSynch.getSettingValue() == null || lastSynch.getSettingValue().length() < 1)
            return InternalSettingsDao.getSetting(SETTINGS_LASTSYNC);

        return lastSynch;
    }

    public static void setLastSync(Long lastS) {
        // String concatenation turns a null argument into "null", which getLastSync then treats as
        // a non-empty value. The database is written first, and the cache is updated to match.
        InternalSettingsDao.setSetting(SETTINGS_LASTSYNC, "" + lastS);

        if (lastSynch == null) {
            lastSynch = new InternalSettings();
        }

        lastSynch.setSettingName(SETTINGS_LASTSYNC);
        lastSynch.setSettingValue("" + lastS);
    }

    /**
     * The first call with no stored value saves the current timestamp from
     * DateHelper.date2TimeStamp; later calls return that saved value unchanged.
     */
    public static InternalSettings getFirstRunning() {
        InternalSettings internalSettings = InternalSettingsDao.getSetting(SETTINGS_FIRSTRUNNING);
        if (internalSettings == null) {
            internalSettings = new InternalSettings();
            internalSettings.setSettingName(SETTINGS_FIRSTRUNNING);
        }
        if (internalSettings.getSettingValue() == null || internalSettings.getSettingValue().length() < 1) {
            internalSettings.setSettingValue("" + DateHelper.date2TimeStamp(new Date()));
            internalSettings.save();
        }

        return internalSettings;
    }

    public static InternalSettings getInstallationToken() {
        // Reloads only while the cache is empty; a missing row leaves the cache null, so each call
        // queries again until a token is saved.
        if (installationToken == null || installationToken.getSettingValue() == null || installationToken.getSettingValue().length() < 1) {
            installationToken = InternalSettingsDao.getSetting(SETTINGS_INSTALLATION_TOKEN);
        }

        return installationToken;
    }

    public static String getInstallationTokenValue() {
        // Each of the up to four getInstallationToken calls may hit the database when no token is
        // cached; a missing or empty value yields null.
        return (InternalSettingsDao.getInstallationToken() != null && InternalSettingsDao.getInstallationToken().getSettingValue() != null && InternalSettingsDao.getInstallationToken().getSettingValue().length() >= 1 ? InternalSettingsDao.getInstallationToken().getSettingValue() : null);
    }

    public static void setInstallationToken(String installationToken) {
        // The cache is cleared rather than updated, so the next getInstallationToken call reads
        // the saved row.
        setSetting(SETTINGS_INSTALLATION_TOKEN, installationToken);
        InternalSettingsDao.installationToken = null;
    }

    public static String getNotificationPushId() {
        InternalSettings notification = InternalSettingsDao.getSetting(SETTINGS_NOTIFICATION_PUSH_ID);

        // An empty stored value is reported as null.
        return (notification != null && notification.getSettingValue() != null && notification.getSettingValue().length() >= 1 ? notification.getSettingValue() : null);
    }

    public static void setNotificationPushId(String notificationPushId) {
        setSetting(SETTINGS_NOTIFICATION_PUSH_ID, notificationPushId);
    }

    public static InternalSettings getCalendarType() {
        InternalSettings calendarType = InternalSettingsDao.getSetting(SETTINGS_CALENDAR_TYPE);

        // A missing or empty value is replaced by CALENDAR_TYPE_CLASSIC (stored as "0"), saved,
        // and read back.
        if (calendarType == null || calendarType.getSettingValue() == null || calendarType.getSettingValue().length() < 1) {
            calendarType = new InternalSettings();
            setCalendarType(CALENDAR_TYPE_CLASSIC);
            calendarType = InternalSettingsDao.getSetting(SETTINGS_CALENDAR_TYPE);
        }

        // The parsed value is discarded; the call only tests the stored text, and if getIntValue
        // throws, the setting is rewritten as "0" and read again.
        try {
            calendarType.getIntValue();
        } catch (Exception e) {
            setCalendarType(CALENDAR_TYPE_CLASSIC);
            calendarType = InternalSettingsDao.getSetting(SETTINGS_CALENDAR_TYPE);
        };

        return calendarType;
    }

    public static void setCalendarType(Integer calendarType) {
        // A null argument is stored as the text "null".
        InternalSettingsDao.setSetting(SETTINGS_CALENDAR_TYPE, "" + calendarType);
    }

    public static boolean isUpgraded() {
        InternalSettings upgraded = InternalSettingsDao.getSetting(SETTINGS_UPGRADED);

        // Any non-empty value counts as upgraded, whatever its text.
        return upgraded != null && upgraded.getSettingValue() != null && upgraded.getSettingValue().length() >= 1;
    }

    public static void setUpgraded() {
        InternalSettingsDao.setSetting(SETTINGS_UPGRADED, "upgraded");
    }

    public static boolean isUpgraded(int versionNumber) {
        // Per-version flag under a key such as "upgraded_3" for version 3, independent of the
        // unversioned flag.
        InternalSettings upgraded = InternalSettingsDao.getSetting(SETTINGS_UPGRADED + "_" + versionNumber);

        return upgraded != null && upgraded.getSettingValue() != null && upgraded.getSettingValue().length() >= 1;
    }

    public static void setUpgraded(int versionNumber) {
        InternalSettingsDao.setSetting(SETTINGS_UPGRADED + "_" + versionNumber, "upgraded");
    }

    /**
     * Supplies a blank InternalSettings row for the AbstractDao base class.
     */
    @Override
    InternalSettings instantiateDbElement() {
        return new InternalSettings();
    }

    @Override
    ApiElement instantiateApiElement(String jsonString) {
        Gson gson = new Gson();
        // Parses the JSON with a new Gson instance into the plain ApiElement type.
        return gson.fromJson(jsonString, ApiElement.class);
    }

    public static String getProfileFileName() {
        // The key is profile_photo_image_ plus the current user's code, for example
        // "profile_photo_image_42" for code 42, so each user keeps a separate photo; an empty
        // value comes back as null.
        InternalSettings photoProfile = InternalSettingsDao.getSetting(SETTINGS_PHOTO_PROFILE_IMAGE + "_" + UserDao.getCurrentUser().getCode());
        return photoProfile != null && photoProfile.getSettingValue() != null && photoProfile.getSettingValue().length() > 0 ? photoProfile.getSettingValue() : null;
    }

    public static void setProfileFileName(String fileName) {
        InternalSettingsDao.setSetting(SETTINGS_PHOTO_PROFILE_IMAGE + "_" + UserDao.getCurrentUser().getCode(), fileName);
    }

    public static String getProfileDirectory() {
        // Uses the same per-user key scheme with profile_photo_directory; an empty value comes
        // back as null.
        InternalSettings photoProfile = InternalSettingsDao.getSetting(SETTINGS_PHOTO_PROFILE_DIRECTORY + "_" + UserDao.getCurrentUser().getCode());
        return photoProfile != null && photoProfile.getSettingValue() != null && photoProfile.getSettingValue().length() > 0 ? photoProfile.getSettingValue() : null;
    }

    public static void setProfileDirectory(String path) {
        InternalSettingsDao.setSetting(SETTINGS_PHOTO_PROFILE_DIRECTORY + "_" + UserDao.getCurrentUser().getCode(), path);
    }
    public static void setInstalledData() {
        InternalSettingsDao.setSetting(SETTINGS_INSTALL_DATA, "true");
    }
    /**
     * Any non-empty value counts as installed, not only "true".
     */
    public static boolean getInstalledData() {
        InternalSettings is = InternalSettingsDao.getSetting(SETTINGS_INSTALL_DATA);

        if (is == null || is.getSettingValue() == null || is.getSettingValue().length() <= 0)
            return false;

        return true;
    }

    public static void setForcePush(boolean value) {
        InternalSettingsDao.setSetting(FORCE_PUSH, (value ? "true" : "false"));
    }

    /**
     * A missing row or null value means false; any text other than exactly "true" is also false.
     */
    public static boolean getForcePush() {
        InternalSettings is = InternalSettingsDao.getSetting(FORCE_PUSH);

        if (is == null || is.getSettingValue() == null)
            return false;

        return is.getSettingValue().equals("true");
    }

    /**
     * Unlike the other flags, this one defaults to true when the row or its value is missing.
     */
    public static boolean getApplogWiseboxActive() {
        InternalSettings is = InternalSettingsDao.getSetting(APPLOG_WISEBOX_ACTIVE);

        if (is == null || is.getSettingValue() == null)
            return true;

        return is.getSettingValue().equals("true");
    }

    public static void setApplogWiseboxActive(boolean value) {
        InternalSettingsDao.setSetting(APPLOG_WISEBOX_ACTIVE, (value ? "true" : "false"));
    }

    public static String getPregnancyImageUrl() {
        // Keyed by the current user's code, like the profile photo settings; an empty value comes
        // back as null.
        InternalSettings photoProfile = InternalSettingsDao.getSetting(PREGNANCY_IMAGE_URL + "_" + UserDao.getCurrentUser().getCode());
        return photoProfile != null && photoProfile.getSettingValue() != null && photoProfile.getSettingValue().length() > 0 ? photoProfile.getSettingValue() : null;
    }

    public static void setPregnancyImageUrl(String fileName) {
        InternalSettingsDao.setSetting(PREGNANCY_IMAGE_URL + "_" + UserDao.getCurrentUser().getCode(), fileName);
    }

    /**
     * Defaults to false when no row exists; only the exact text "true" counts.
     */
    public static boolean getOldDatabaseIsBackupped() {
        InternalSettings is = InternalSettingsDao.getSetting(SETTINGS_OLD_DATABASE_BACKUPPED);

        if (is == null || is.getSettingValue() == null)
            return false;

        return is.getSettingValue().equals("true");
    }

    public static void setOldDatabaseIsBackupped(boolean value) {
        InternalSettingsDao.setSetting(SETTINGS_OLD_DATABASE_BACKUPPED, (value ? "true" : "false"));
    }

    /**
     * A separate flag under old_database_backuped_2, with the same false default.
     */
    public static boolean getOldDatabaseIsBackupped02() {
        InternalSettings is = InternalSettingsDao.getSetting(SETTINGS_OLD_DATABASE_BACKUPPED_02);

        if (is == null || is.getSettingValue() == null)
            return false;

        return is.getSettingValue().equals("true");
    }

    public static void setOldDatabaseIsBackupped02(boolean value) {
        InternalSettingsDao.setSetting(SETTINGS_OLD_DATABASE_BACKUPPED_02, (value ? "true" : "false"));
    }
}

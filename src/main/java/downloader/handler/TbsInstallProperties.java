/*
 * Key-value store for install and copy progress, kept in filesDir/tbs_install.prop. Every read
 * reloads the file and every save rewrites it, so values outlive the process and an unfinished
 * install can be found on the next start. getInstance must run first, because it sets the static
 * file that all other methods use; the instance it returns carries no state.
 */
package downloader.handler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import utils.LogUtils;

public final class TbsInstallProperties {
    public static TbsInstallProperties instance;
    public static File file;

    public static synchronized TbsInstallProperties getInstance(final Context context) {
        // The file is reassigned on every call, even after the instance exists, so it follows the
        // latest context's files folder.
        file = new File(context.getFilesDir(), "tbs_install.prop");
        if (instance == null) {
            instance = new TbsInstallProperties();
        }
        return instance;
    }

    public static Properties loadProperties() {
        final Properties properties = new Properties();
        // A missing or unreadable file gives empty properties, so every read falls back to its
        // default.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            catch (IOException e) {
                LogUtils.e("TbsInstaller", "loadProperties " + e);
            }
        }
        return properties;
    }

    // -1 when unset
    public static int getStatus(final String key) {
        // parseInt throws NumberFormatException if a stored value is not a number.
        return Integer.parseInt(loadProperties().getProperty(key, "-1"));
    }

    public static int getVersion(final String key) {
        return Integer.parseInt(loadProperties().getProperty(key, "0"));
    }

    /**
     * Arguments come in key-value pairs: save("install_status", "0", "install_core_ver", "45")
     * sets two keys, and an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    public static synchronized void save(final String... keyValues) {
        // Load, change and store happen under the class lock, so keys not named in this call are
        // kept; reads take no lock.
        final Properties properties = loadProperties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
        catch (IOException e) {
            LogUtils.e("TbsInstaller", "saveProperties " + e);
        }
    }
}

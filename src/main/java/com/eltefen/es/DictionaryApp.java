/*
 * Decides where the app's databases live, either in external app storage or in internal storage,
 * based on a flag persisted in a private preferences file named APP_MODE. Each accessor loads the
 * flag lazily on first use, and getDatabasePath turns it into a file path. The copy scanner
 * service and the popup activity call getApplication().getDatabasePath, so they follow this choice
 * when this is the application class. managePreviousDatabaseFile moves files from an older
 * external folder into the current external files dir.
 */
package com.eltefen.es;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zalnotor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DictionaryApp extends Application {

    private SharedPreferences sharedPreferences;
    /**
     * Defaults to true when nothing has been saved, so a fresh install prefers external storage.
     */
    private boolean isOnSdCard;
    private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";

    /**
     * Loads only once; later calls see the non-null preferences and keep the in-memory flag, which
     * setOnSdCard keeps in step with the file.
     */
    private void initSharedPreference() {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("APP_MODE", MODE_PRIVATE);
                isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSdCard(boolean isOnSdCard) {
        initSharedPreference();
        this.isOnSdCard = isOnSdCard;
        // commit writes synchronously, so the choice is on disk before this returns.
        sharedPreferences.edit().putBoolean(KEY_IS_ON_SDCARD, isOnSdCard).commit();
    }

    public boolean isOnSdCard() {
        initSharedPreference();
        return isOnSdCard;
    }

    @Override
    public File getDatabasePath(String name) {
        File file = null;
        try {
            initSharedPreference();
            if(isOnSdCard) {
                File path = getExternalFilesDir(null);
                file = new File(path, name);

                // Fall back to internal storage when external space is too low for a new database
                if(!file.exists()) {
                    // An existing external file is used regardless of free space. Only a new
                    // database needs at least 35 MB free, otherwise it goes to internal storage,
                    // where it then stays.
                    if(FileUtils.getExternalAvailableSpaceInMB()<35 || super.getDatabasePath(name).exists())
                        return super.getDatabasePath(name);
                }

                // Creates the external directory before the path is returned, so a new database
                // can be created in it.
                if(!path.exists()) {
                    path.mkdirs();
                }
            } else {
                file = super.getDatabasePath(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when an exception is thrown before a path is assigned.
        return file;
    }

    /**
     * Moves files from a legacy folder on the external storage root, named after the last package
     * segment ("es" for com.eltefen.es), into the app's external files dir.
     */
    public void managePreviousDatabaseFile() {
        try {
            String packageName = getPackageName();
            File oldPath = new File(Environment.getExternalStorageDirectory(), packageName.substring(packageName.lastIndexOf('.')+1)+File.separator);
            if(oldPath.exists() && oldPath.isDirectory()) {
                File newPath = getExternalFilesDir(null);

                File[] oldFiles = oldPath.listFiles();
                // Files are copied in 1024-byte chunks, and each write uses only the count read
                // that time.
                byte[] buffer = new byte[1024];
                int read;
                File newFile;
                // Each entry has its own try, so one failing file does not stop the rest. A copy
                // that throws skips the delete below and leaves that original in place.
                if(oldFiles!=null)
                    for(int i=0; i<oldFiles.length; i++) {
                        try {
                            File oldFile = oldFiles[i];
                            if(oldFile.isFile()) {
                                newFile = new File(newPath, oldFile.getName());

                                try(FileInputStream fis = new FileInputStream(oldFile);
                                        FileOutputStream fos = new FileOutputStream(newFile)) {
                                    while((read = fis.read(buffer)) != -1) {
                                        fos.write(buffer, 0, read);
                                    }
                                }
                            }
                            oldFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                oldPath.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Backs up the install ID through the platform key-value backup API and, on restore, replaces the
 * current install ID with the saved one when it differs. Settings are reached through the
 * application object, which must be MainApplication.
 */
package com.gardevia.mobile_app.helpers;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.gardevia.mobile_app.MainApplication;
import com.gardevia.mobile_app.SettingsHelper;

import java.io.IOException;

public class DataBackupAgent extends BackupAgent {
    private static final String LOG_COMPONENT = "DataBackupAgent";

    static final String ENTITY_KEY_INSTALL_ID = "install_id";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        Log.d(LOG_COMPONENT,"backup started");

        SettingsHelper settings = ((MainApplication) getApplicationContext()).getSettings();

        // Written as a single entity under install_id; the old and new state descriptors are
        // ignored, so every backup pass writes it again.
        data.writeEntityHeader(ENTITY_KEY_INSTALL_ID, settings.getInstallId().length());
        data.writeEntityData(settings.getInstallId().getBytes(), settings.getInstallId().length());
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        Log.d(LOG_COMPONENT,"restore started");

        SettingsHelper settings = ((MainApplication) getApplicationContext()).getSettings();

        String installId = "";
        // Every entity is consumed: install_id is read in full and other keys are skipped; if
        // install_id appears more than once, the last one wins.
        while(data.readNextHeader()){
            String key = data.getKey();
            int dataSize = data.getDataSize();

            if(ENTITY_KEY_INSTALL_ID.equals(key)){
                byte[] valData = new byte[dataSize];
                data.readEntityData(valData, 0, dataSize);
                installId = new String(valData);
            } else{
                data.skipEntityData();
            }
        }

        // An empty or unchanged ID leaves settings untouched.
        if(installId.length()>0 && !settings.getInstallId().equals(installId)){
            settings.resetInstallId(installId);
        } else{
            Log.d(LOG_COMPONENT,"nothing to restore");
        }
    }
}

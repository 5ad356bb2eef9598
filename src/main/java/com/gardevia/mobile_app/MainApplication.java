/*
 * Sets up the process when the app starts: the TLS default for HttpsURLConnection, Firebase,
 * mobile ads, Ion, the Facebook SDK, the settings and product helpers, the database only in the
 * main app process, and the default font through ViewPump. Activities reach the shared helpers
 * through getters that create a missing one on first use, logging an error for the database and
 * products. The version name is read once and cached.
 */
package com.gardevia.mobile_app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.gardevia.mobile_app.helpers.AppTracker;
import com.gardevia.mobile_app.helpers.ProductHelper;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MainApplication extends MultiDexApplication {
    private static final String LOG_COMPONENT = MainApplication.class.getSimpleName();

    private SettingsHelper mSettings;

    private DbHelper mDb;

    private ProductHelper mProducts;

    private AppTracker mTracker;

    private String mCurrentVersion;

    @Override
    public void onCreate() {
        super.onCreate();

        initSSL();
        // Each SDK start-up sits in its own try, so a failure is logged and the rest of onCreate
        // still runs.
        try {
            FirebaseApp.initializeApp(getApplicationContext());
        } catch (Throwable t) {
            Log.e("Gardevia", "firebase init failed", t);
        }

        try
        {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        } catch (Throwable t) {
            Log.e("Gardevia", "AdMob init failed", t);
        }

        try {
            Ion.getDefault(getApplicationContext()).getConscryptMiddleware().enable(false);
        }
        catch (Exception e) {
            Log.e("MainApplication", "Ion disabling conscrypt middleware didn't work...");
        }

        setupErrorTracking();

        FacebookSdk.sdkInitialize(getApplicationContext());

        mSettings = new SettingsHelper(this);

        mProducts = new ProductHelper(this);

        // Only the process whose name equals the package name gets a set-up database; other
        // processes, or a failed lookup returning an empty name, leave mDb null, and getDb later
        // builds one without calling setup. Any error here is swallowed.
        try {
            String processName = getCurProcessName(getApplicationContext());
            if (processName != null) {
                boolean defaultProcess = processName.equals("com.gardevia.mobile_app");
                if (defaultProcess) {
                    mDb = new DbHelper(this);
                    mDb.setup();
                }
            }
        } catch (Throwable t) {

        }

        // Calligraphy uses Montserrat-Regular as the default font and reads per-view fonts from
        // the fontPath attribute; it applies to activities that wrap their context with
        // ViewPumpContextWrapper, as MainActivity does.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Montserrat-Regular.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build());
    }

    /**
     * Installs a TLS context, initialised with null key and trust managers so the platform
     * defaults are used, as the default socket factory for HttpsURLConnection. If TLS is
     * unavailable the default is left unchanged.
     */
    private void initSSL() {
        try {
            // TLS context backed by the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            try {
                sc.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
        }

    }

    /**
     * Finds this process's entry among the running app processes by matching the pid; returns an
     * empty string when none matches.
     */
    private String getCurProcessName(Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo processInfo: manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return "";
    }

    /**
     * Get the application settings.
     *
     * @return The application settings.
     */
    public SettingsHelper getSettings() {
        if (mSettings == null) {
            mSettings = new SettingsHelper(this);
        }
        return mSettings;
    }

    /**
     * Get the application database.
     *
     * @return The application database.
     */
    public DbHelper getDb() {
        if (mDb == null) {
            mDb = new DbHelper(this);
            Log.e("MainApplication", "DB needed to be instantiated, should not happen...");
        }
        return mDb;
    }

    /**
     * Get the product helper.
     *
     * @return The product helper.
     */
    public ProductHelper getProducts() {
        if (mProducts == null) {
            mProducts = new ProductHelper(this);
            Log.e("MainApplication", "Products needed to be instantiated, should not happen...");
        }
        return mProducts;
    }

    /**
     * Helper to track app usage.
     *
     * @return The app tracker.
     */
    public AppTracker getTracker() {
        if (mTracker == null) {
            mTracker = new AppTracker(this);
        }
        return mTracker;
    }

    /**
     * Get the installed version name of the app.
     *
     * @return The version name, or "unknown" if it can't be read.
     */
    public String getCurrentVersion() {
        // The version name is looked up once; "unknown" is cached too, so a failed lookup is not
        // retried.
        if (mCurrentVersion == null) {
            try {
                mCurrentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                // Nothing much to do here. 
                mCurrentVersion = "unknown";
            }

        }

        return mCurrentVersion;
    }

    public void setupErrorTracking()
    {
    }

    @Override
    public void onLowMemory() {
        // Clears the AQuery bitmap cache when the system reports low memory.
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }
}

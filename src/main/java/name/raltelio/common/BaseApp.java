/*
 * Application base class that, at process start, compares the stored version code with the
 * installed one to call onFirstRun or onUpgrade. It also records a first-run timestamp, which
 * resetCommentCounter can restart. Static helpers give every component the same shared-preferences
 * file, device-type flags and an external-storage check. showWidgetWarning uses that check to show
 * a warning dialog and records in preferences whether it was shown.
 */
package name.raltelio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;

/**
 * Enhanced Application superclass.
 * Edit resources/properties to change behavior.
 */
public abstract class BaseApp extends Application {

  private static final String TAG = BaseApp.class.getSimpleName();

  /**
   * A mutable holder, so the shared DOLOG reference stays final while logging can be switched at
   * runtime through value; it is off by default.
   */
  public static class LogFlag {
    public boolean value = false;
  }
  public final static LogFlag DOLOG = new LogFlag();

  /**
   * Assigned in onCreate; null until the Application has been created.
   */
  public static Context appContext;

  public static final boolean analyticsEnabled = false;
  public static String analyticsKey;

  public static final boolean DEBUG_BUILD = false;

  // 14 days
  public static final long COMMENT_MESSAGE_DELAY = 1000*60*60*24*14;
  /**
   * First-run time in epoch milliseconds, loaded in onCreate. COMMENT_MESSAGE_DELAY above is
   * computed in int arithmetic as 1,209,600,000 ms, which fits below Integer.MAX_VALUE.
   */
  public static long whenFirstRun = 0;
  
  public static final int PLATFORM_VERSION = Build.VERSION.SDK_INT;

  public static final boolean IS_EMULATOR =
      (Build.PRODUCT.endsWith("sdk") || Build.PRODUCT.endsWith("x86"));
  public static final boolean IS_NOOK =
      (Build.MODEL.startsWith("NOOK") || Build.MODEL.startsWith("BNRV") || Build.MODEL.startsWith("BNTV"));
  /**
   * HD variants are told apart only by API level: 14 or higher, and 17 or higher for HDX.
   */
  public static final boolean IS_NOOK_HD = IS_NOOK && PLATFORM_VERSION >= 14;
  public static final boolean IS_KINDLE = Build.MANUFACTURER.equals("Amazon");
  public static final boolean IS_KINDLE_HD = IS_KINDLE && PLATFORM_VERSION >= 14;
  public static final boolean IS_KINDLE_HDX = IS_KINDLE && PLATFORM_VERSION >= 17;
  public static final boolean IS_BB = Build.PRODUCT.startsWith("BlackBerry");
  public static final boolean IS_GLASS = Build.PRODUCT.startsWith("glass");

  // change to MODE_MULTI_PROCESS if multiple processes need access to these shared prefs.
  // this requires special handling when reading/writing shared prefs in all processes.
  public static int sharedPrefsMode = Context.MODE_PRIVATE;

  /**
   * Package "a.b" gives "a.b_preferences", the same name PreferenceManager uses for default
   * preferences, so both reach one file.
   */
  public static String getSharedPrefsName(Context context) {
    return context.getPackageName()+"_preferences";
  }

  public static SharedPreferences getSharedPrefs(Context context) {
    return context.getSharedPreferences(getSharedPrefsName(context), sharedPrefsMode);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // check for first startup or upgrade
    synchronized(this) {
      appContext = this;
      SharedPreferences settings = getSharedPrefs(this);
      // collect application version from package info
      if (DOLOG.value) Log.d(TAG, "onCreate");
      PackageInfo pkgInfo;
      try {
        pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // A stored value of 0 means no version has been recorded yet, which the code treats as a
        // first run.
        int previousVersion = settings.getInt("previous_app_version", 0);
        if (previousVersion == 0) {
          // initial startup
          onFirstRun();
        } else if (previousVersion < pkgInfo.versionCode) {
          // If the stored version is equal to or above the installed one, neither handler runs,
          // but the current code is still stored below.
          onUpgrade(previousVersion, pkgInfo.versionCode);
        }
        // track all upgrades, not just the most recent
        settings.edit().putInt("previous_app_version", pkgInfo.versionCode).commit();
      } catch (PackageManager.NameNotFoundException e) {
        // If the package lookup fails, no handler runs and the stored version is not updated, so
        // the check repeats on the next start.
        e.printStackTrace();
      }
      // 0 means no timestamp has been recorded under "first_run".
      whenFirstRun = settings.getLong("first_run", 0);
      // The first-run time is written once here; resetCommentCounter writes it again.
      if (whenFirstRun == 0) {
        // set version comment counter
        whenFirstRun = System.currentTimeMillis();
        settings.edit().putLong("first_run", whenFirstRun).commit();
      }
    }


  }

  // upgrade handler
  protected abstract void onUpgrade(int previousVersion, int newVersion);

  // initial startup handler
  protected void onFirstRun() {
  }

  /**
   * Restarts the first-run clock both in memory and in preferences; BaseChannel's promo dialog
   * calls this from its not-now button.
   */
  public void resetCommentCounter() {
    whenFirstRun = System.currentTimeMillis();
    getSharedPrefs(this).edit().putLong("first_run", whenFirstRun).commit();
  }

  @Override
  public void onTerminate() {
  }

  public static void initAnalytics(Context context, SharedPreferences settings) {
  }

  /**
   * Reports false if the package cannot be found. FLAG_EXTERNAL_STORAGE is set when the app is
   * installed on external storage.
   */
  public static boolean isAppOnSD(Context context) {
    String packageName = context.getPackageName();
    PackageManager pm = context.getPackageManager();
    boolean isOnSD = false;

    try {
      ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
      isOnSD = ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
    } catch (PackageManager.NameNotFoundException e) {}
    return isOnSD;
  }

  /**
   * Provide a warning dialog recommended by the SD card app guides
   */
  public static boolean showWidgetWarning(
      final Activity context,
      int dialogStyle,
      boolean force,
      final DialogInterface.OnClickListener callback) {
    final String pkgName = context.getPackageName();
    SharedPreferences settings = getSharedPrefs(context);
    SharedPreferences.Editor editor = settings.edit();
    boolean doShow = false;
    if (isAppOnSD(context)) {
      Log.i(BaseApp.class.getSimpleName(), context.getString(R.string.app_name)+" installed to external storage");
      // force shows the dialog even if it was shown before; otherwise it appears once while the
      // app stays on external storage.
      if (force || !settings.getBoolean("sd_warning_shown", false)) {
        doShow = true;
        editor.putBoolean("sd_warning_shown", true);
        Resources res = context.getResources();
        String msg = res.getString(R.string.sd_warning_text,
            Utility.capitalize(res.getString(R.string.app_name)),
            res.getString(R.string.sd_disabled_features));
        // A non-zero dialogStyle is applied as a theme wrapper; 0 uses the activity's own theme.
        AlertDialog.Builder builder =
            (dialogStyle != 0) ?
                new AlertDialog.Builder(new ContextThemeWrapper(context, dialogStyle)) :
                new AlertDialog.Builder(context);
        builder
            .setTitle(R.string.warning)
            .setMessage(msg)
            .setPositiveButton(R.string.sd_warning_settings, new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                // Opens the system app-details screen for this package; if that cannot be started,
                // a toast is shown instead.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:"+pkgName));
                try {
                  context.startActivity(intent);
                } catch (Exception e) {
                  android.widget.Toast.makeText(context, R.string.no_settings, android.widget.Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
                // The caller's callback, if given, runs after the dialog is dismissed and receives
                // the button id.
                if (callback != null) {
                  callback.onClick(dialog, id);
                }
              }
            })
            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                if (callback != null) {
                  callback.onClick(dialog, id);
                }
              }
            });
        // Below API 11 the alert icon is set explicitly.
        if (PLATFORM_VERSION < 11) {
          builder.setIcon(R.drawable.ic_dialog_alert);
        }
        builder.show();
      }
    } else {
      // Clearing the flag when the app is not on external storage lets the warning appear again if
      // it is moved there later.
      editor.putBoolean("sd_warning_shown", false);
    }
    // A single apply saves the write from either branch and runs asynchronously.
    editor.apply();
    // True only when a dialog was shown.
    return doShow;
  }
}

/*
 * Tests BaseApp through App, a subclass that records each onFirstRun and onUpgrade call.
 * Robolectric creates App for each test and runs its onCreate, so the first test begins by seeing
 * a first run; later onCreate calls are made by hand after the stored previous version is changed.
 * The widget-warning test flips the external-storage flag in the package manager's ApplicationInfo
 * and watches both the return value of showWidgetWarning and the dialog it opens.
 */
package name.raltelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseAppTest.App.class)
public class BaseAppTest {

    /** An app's Application, as it extends BaseApp. */
    public static class App extends BaseApp {
        /**
         * Records each handler call in order, so a test can compare the whole history as one
         * string.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onFirstRun() {
            calls.add("first run");
        }

        @Override
        protected void onUpgrade(int previousVersion, int newVersion) {
            calls.add("upgrade " + previousVersion + " to " + newVersion);
        }
    }

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = BaseApp.getSharedPrefs(app);

    /**
     * Sets or clears FLAG_EXTERNAL_STORAGE in the package info that Robolectric's package manager
     * keeps for this app, changing the install location BaseApp sees.
     */
    private void setOnExternalStorage(boolean onSd) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.flags = onSd ? info.flags | ApplicationInfo.FLAG_EXTERNAL_STORAGE : info.flags & ~ApplicationInfo.FLAG_EXTERNAL_STORAGE;
    }

    @Test
    public void theFirstRunAndEachUpgradeCallTheirHandlersAndTheFirstRunTimeIsKept() {
        assertEquals("[first run]", app.calls.toString());
        // After the first run the stored previous version is 13, the value later reported as the
        // new version in an upgrade.
        assertEquals(13, settings.getInt("previous_app_version", 0));
        long firstRun = settings.getLong("first_run", 0);
        assertNotEquals(0, firstRun);
        assertEquals(firstRun, BaseApp.whenFirstRun);

        // A second onCreate with the version unchanged calls neither handler.
        app.onCreate();
        assertEquals("[first run]", app.calls.toString());
        // Storing 5 as the previous version makes the next onCreate report an upgrade from 5 to
        // 13, store 13 again and keep the first-run time.
        settings.edit().putInt("previous_app_version", 5).commit();
        app.onCreate();
        assertEquals("[first run, upgrade 5 to 13]", app.calls.toString());
        assertEquals(13, settings.getInt("previous_app_version", 0));
        assertEquals(firstRun, BaseApp.whenFirstRun);

        // Clearing whenFirstRun first shows that resetCommentCounter sets a fresh time and stores
        // it under first_run.
        BaseApp.whenFirstRun = 0;
        app.resetCommentCounter();
        assertNotEquals(0, BaseApp.whenFirstRun);
        assertEquals(BaseApp.whenFirstRun, settings.getLong("first_run", 0));
    }

    @Test
    public void theWidgetWarningShowsOnlyWhileOnExternalStorageAndOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        DialogInterface.OnClickListener callback = (dialog, which) -> clicked.add(which);
        // While the app is installed internally there is nothing to warn about, and no dialog
        // opens.
        assertFalse(BaseApp.showWidgetWarning(activity, 0, false, callback));

        setOnExternalStorage(true);
        assertTrue(BaseApp.showWidgetWarning(activity, 0, false, callback));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle());
        assertEquals("Widgets is installed on external storage, so its widgets can't work. "
                + "Move it to internal storage in Settings.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsIntent.getAction());
        assertEquals("package:com.lorraren.glass", settingsIntent.getDataString());
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", clicked.toString());

        // Once shown, the warning stays away unless true is passed as the third argument.
        assertFalse(BaseApp.showWidgetWarning(activity, 0, false, callback));
        assertTrue(BaseApp.showWidgetWarning(activity, 0, true, callback));

        // A check made while on internal storage resets the once-only state, so the next move to
        // external storage warns again.
        setOnExternalStorage(false);
        assertFalse(BaseApp.showWidgetWarning(activity, 0, false, callback));
        setOnExternalStorage(true);
        assertTrue(BaseApp.showWidgetWarning(activity, 0, false, callback));
    }
}

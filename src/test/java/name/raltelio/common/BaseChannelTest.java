/*
 * Tests BaseChannel's developer address and its rate and upgrade dialogs against a plain Activity.
 * Channel reaches the dialog methods from a subclass, with MARKET as the store intent. Each test
 * clicks a dialog button and idles the main looper so the posted click runs, then checks the
 * started activity, whenFirstRun or the latest toast.
 */
package name.raltelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseAppTest.App.class)
public class BaseChannelTest {
    /**
     * A store intent; the tests compare against it with filterEquals, which matches action and
     * data but not extras.
     */
    private static final Intent MARKET = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorraren.glass"));

    /** A channel, as an app extends BaseChannel for it. */
    static class Channel extends BaseChannel {
        static void prompt(Activity context) {
            showPromoMessage(context, MARKET);
        }

        static void offerUpgrade(Activity context) {
            showUpgradeDialog(context, "Get the full version", MARKET);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The app's resources, with another developer address. */
    private static Resources withDevAddress(String address) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.dev_email_address ? address : super.getString(id);
            }
        };
    }

    @Test
    public void theDevAddressIsTaggedWithAppAndChannelBeforeItsAt() {
        // The tag +Widgets.glass goes just before the @.
        assertEquals("support+Widgets.glass@example.com",
                BaseChannel.getDevAddress(RuntimeEnvironment.getApplication().getResources()));
        // An address with no @, or with nothing before it, comes back unchanged.
        assertEquals("support", BaseChannel.getDevAddress(withDevAddress("support")));
        assertEquals("@example.com", BaseChannel.getDevAddress(withDevAddress("@example.com")));
    }

    @Test
    public void theRatePromptOpensTheStoreOrPutsTheCounterBack() {
        Channel.prompt(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Widgets", shadowOf(dialog).getTitle());
        assertEquals("If you like this app, please rate it.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MARKET.filterEquals(shadowOf(activity).getNextStartedActivity()));

        Channel.prompt(activity);
        // Clearing whenFirstRun before the neutral click shows that the click sets it anew,
        // putting the rate-prompt counter back.
        BaseApp.whenFirstRun = 0;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, BaseApp.whenFirstRun);
    }

    @Test
    public void theUpgradeDialogOpensTheStoreOrToastsThatThereIsNone() {
        Channel.offerUpgrade(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get the full version", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MARKET.filterEquals(shadowOf(activity).getNextStartedActivity()));

        // With checkActivities on, starting an activity that nothing resolves throws, so the same
        // positive click ends in the no-store toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Channel.offerUpgrade(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks under Robolectric that MainActivity starts with only an expiry dialog and no day pages.
 * The dialog's positive button opens the store app, or the store's web page when no store app
 * resolves. Its negative button finishes the activity. Two further tests cover leaving with two
 * back presses and the showAlert intent, which puts a single message page in place of the day
 * pages.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, and the alert page. */
public class StartTest extends FaziletTestCase {

    @Test
    public void startShowsOnlyTheExpiryDialogWhoseYesOpensTheStore() {
        // The application class, the shared settings and today's date are checked first, so a
        // failure there shows apart from the dialog checks.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FaziletApplication);
        assertNotNull(VARIABLE.settings);
        assertEquals(day(0), VARIABLE.today.toString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("kullanımdan kaldırıldı", shadowOf(dialog).getTitle().toString());
        // A pager with no child views shows that no day page was laid out while the dialog is up.
        assertEquals(0, pager(activity).getChildCount());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs before the started intent is read, so that any work the click queued has
        // run.
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market scheme targets an installed store app rather than a web page.
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void withoutAStoreAppYesOpensTheStorePageOnTheWeb() {
        // With activity checks on, the shadow application throws for an intent that nothing
        // resolves. The market intent therefore fails, and only the https page, which gets a
        // browser resolve info below, can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fazilettakvimi.fazilettakvimi"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void noClosesTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = startMain();
        activity.onBackPressed();
        // The first back press only shows the backClick toast. The second, right after it,
        // finishes the activity.
        assertEquals(activity.getString(R.string.backClick), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showAlertShowsTheMessageInPlaceOfTheDayPages() throws Exception {
        MainActivity activity = startMain(new Intent(Intent.ACTION_MAIN).putExtra("showAlert", "1").putExtra("message", "Yarın bayram"));
        // With showAlert set, the adapter holds exactly one page: an AlertFragment whose root view
        // is a TextView carrying the message extra.
        assertEquals(1, pager(activity).getAdapter().getCount());
        AlertFragment alert = (AlertFragment) currentPage(activity);
        assertEquals("Yarın bayram", ((TextView) alert.getView()).getText().toString());
    }
}

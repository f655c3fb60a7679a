/*
 * Drives MainActivity's tab buttons, options menu and city drawer. Each tab is checked for the
 * fragment it shows, the hover icon of the clicked tab and the font menu items. The update item
 * either asks to download the default city's year and then starts DownloadManager with matching
 * extras, or opens the drawer when no city is default. The drawer lists the cities and a settings
 * entry, and picking a city makes it default and moves the home page, today's schedule and the
 * next alarm to that city's times.
 */
package eu.eldarix.fazilet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import eu.eldarix.fazilet.helper.DownloadManager;
import eu.eldarix.fazilet.model.NavDrawerItem;
import eu.eldarix.fazilet.receiver.StartNotificationReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tabs and the options menu, and the city drawer. */
public class MenuDrawerTest extends FaziletTestCase {

    /**
     * Returns the resource id that the button's current drawable was created from, read through
     * its shadow.
     */
    static int icon(MainActivity activity, int button) {
        return shadowOf(((ImageButton) activity.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * True only when both font items are visible.
     */
    static boolean fontItemsShown(MainActivity activity) {
        return activity.optionsMenu.findItem(R.id.action_fontIncrease).isVisible()
                && activity.optionsMenu.findItem(R.id.action_fontDeincrease).isVisible();
    }

    /**
     * Stores İstanbul as default with TIMES and Ankara with OTHER_TIMES, each for the five days
     * around today.
     */
    MainActivity startWithTwoCities() throws Exception {
        addCity("101", "İstanbul", true);
        addCity("102", "Ankara", false);
        addTimes("101", -2, 2, TIMES);
        addTimes("102", -2, 2, OTHER_TIMES);
        return startMain();
    }

    @Test
    public void tabsSwapThePagesAndIcons() throws Exception {
        MainActivity activity = startWithTwoCities();
        int[] tabs = { R.id.btnTakvim, R.id.btnArkasayfa, R.id.btnInfo, R.id.btnSetting, R.id.btnHome };
        Class<?>[] pages = { HadisFragment.class, TakvimFragment.class, InfoFragment.class, SettingFragment.class, HomeFragment.class };
        int[] hovers = { R.drawable.takvim_hover, R.drawable.arkasayfa_hover, R.drawable.info_hover, R.drawable.setting_hover, R.drawable.home_hover };
        // Each tab is checked right after it is clicked; the last click, home, is the tab left
        // active.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(pages[i], currentPage(activity).getClass());
            assertEquals(hovers[i], icon(activity, tabs[i]));
            // The font items show only on the first two tabs, whose pages are the hadis and takvim
            // fragments.
            assertEquals(i < 2, fontItemsShown(activity));
        }
        // Once home has been clicked, the earlier tabs show their plain icons again.
        assertEquals(R.drawable.takvim, icon(activity, R.id.btnTakvim));
        assertEquals(R.drawable.setting, icon(activity, R.id.btnSetting));
    }

    @Test
    public void updateAsksThenDownloadsTheDefaultCitysYear() throws Exception {
        MainActivity activity = startWithTwoCities();
        select(activity, R.id.action_update);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("İstanbul için bu yılın verileri indirilsin mi?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts DownloadManager with this year, the city's id, the request for all
        // data and the refresh ending.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadManager.class.getName(), download.getComponent().getClassName());
        assertEquals(CONSTANT.THIS_YEAR, download.getStringExtra("year"));
        assertEquals("101", download.getStringExtra("location"));
        assertEquals(CONSTANT.REQUEST_ALL, download.getStringExtra("requestData"));
        assertEquals("refresh", download.getStringExtra("activity"));
    }

    @Test
    public void updateWithoutADefaultCityOpensTheDrawer() throws Exception {
        // Without a default city the drawer opens on start, so the test closes it first in order
        // to see update reopen it.
        MainActivity activity = startMain();
        settleDrawer(activity);
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        settleDrawer(activity);
        assertFalse(drawerOpen(activity));
        select(activity, R.id.action_update);
        settleDrawer(activity);
        assertTrue(drawerOpen(activity));
    }

    @Test
    public void drawerListsTheCitiesAndPicksTheDefault() throws Exception {
        // Ankara's clock lies between its times 2 and 3, so its next time is index 3; İstanbul's
        // clock lies after index 3, which gives the two cities different next times.
        String[] ankaraTimes = timesAround(2);
        addCity("101", "İstanbul", true);
        addCity("102", "Ankara", false);
        addTimes("101", -2, 2, timesAround(3));
        addTimes("102", -2, 2, ankaraTimes);
        MainActivity activity = startMain();
        ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
        // The list holds the two cities plus the entry for the city preference screen.
        assertEquals(3, list.getAdapter().getCount());
        NavDrawerItem istanbul = (NavDrawerItem) list.getAdapter().getItem(0);
        NavDrawerItem ankara = (NavDrawerItem) list.getAdapter().getItem(1);
        assertEquals("İstanbul", istanbul.getTitle());
        assertTrue(istanbul.isDefault());
        assertEquals(R.drawable.ic_ok, istanbul.getIcon());
        assertFalse(ankara.isDefault());
        assertEquals(activity.getString(R.string.cityPreference), ((NavDrawerItem) list.getAdapter().getItem(2)).getTitle());

        // Clicks Ankara's row; each click builds the row view afresh from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("102", db.getDefault().getSehir_id());
        // The drawer's items are updated in place: the same objects now show Ankara as default
        // with the tick icon.
        assertTrue(ankara.isDefault());
        assertEquals(R.drawable.ic_ok, ankara.getIcon());
        assertFalse(istanbul.isDefault());
        View home = currentPage(activity).getView();
        assertEquals("Ankara", ((TextView) home.findViewById(R.id.btnCitySelect)).getText().toString());
        assertEquals(ankaraTimes[0], ((TextView) home.findViewById(R.id.txtImsak)).getText().toString());
        // the countdown and the next alarm go by the new default's times
        assertEquals(at(0, ankaraTimes[3]), Schedule.today().getTimes()[3].getTimeInMillis());
        // setNext schedules the next alarm, which must fall at Ankara's index 3 today, built with
        // at() for the same local minute.
        StartNotificationReceiver.setNext(activity);
        assertEquals(at(0, ankaraTimes[3]), nextAlarm().triggerAtTime);

        // The last entry opens LocationSettingActivity and leaves the default unchanged.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(LocationSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Hosts a one-year, day-per-page pager whose five tab buttons swap the pager's fragment list
 * between home, hadis, takvim, info and settings pages, plus a navigation drawer of saved cities
 * that picks the default location. onCreate builds one Schedule and one HomeFragment per day of
 * the current year into sList and fList. The other day-based lists are built lazily from sList's
 * size, so page index N means the same day in every tab. onResume rebuilds the drawer from the
 * database each time, and the options menu drives font size, refresh, today and date-picker jumps
 * on the shown page.
 */
package eu.eldarix.fazilet;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import eu.eldarix.fazilet.anim.ZoomOutPageTransformer;
import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.helper.DownloadManager;
import eu.eldarix.fazilet.helper.SimpleDate;
import eu.eldarix.fazilet.model.NavDrawerItem;
import eu.eldarix.fazilet.model.NavDrawerListAdapter;
import eu.eldarix.fazilet.receiver.StartNotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Main screen that also serves as the date-picker callback; onDateSet turns the chosen date into a
 * pager index.
 */
public class MainActivity extends ActionBarActivity implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Stays null when onCreate takes the blocking-dialog branch, because the pager is only looked
	 * up in the other branch.
	 */
	private ViewPager pager = null;
	/**
	 * Single adapter whose backing list is replaced wholesale by changeFragments whenever the user
	 * switches tabs.
	 */
	FragmentListPagerAdapter pagerAdapter = null;

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavDrawerListAdapter adapter;
	
	/**
	 * Icon array read by index: 0 marks the default city, 1 any other city, 2 the trailing
	 * settings entry.
	 */
	private TypedArray navMenuIcons;

	private ArrayList<NavDrawerItem> navDrawerItems;

	Menu optionsMenu;
	/**
	 * Index in navDrawerItems of the default city, set while the drawer is rebuilt in onResume.
	 */
	private int defaultPos;
	
	/**
	 * Cities loaded from the database on each onResume; their order fixes the drawer order.
	 */
	private ArrayList<Sehir> sehirs;
	/**
	 * Reset to 0 on every tab switch.
	 */
	int spinnerLoaded = 0;

	/**
	 * Per-tab fragment caches (home, hadis, takvim, info, settings, alert); except the home list,
	 * each is filled at most once, the first time its tab is opened, and reused afterwards.
	 */
	private ArrayList<Fragment> fList = new ArrayList<Fragment>();
	private ArrayList<Fragment> hList = new ArrayList<Fragment>();
	private ArrayList<Fragment> yList = new ArrayList<Fragment>();
	private ArrayList<Fragment> mList = new ArrayList<Fragment>();
	private ArrayList<Fragment> aList = new ArrayList<Fragment>();
	private ArrayList<Fragment> nList = new ArrayList<Fragment>();
	/**
	 * Tab buttons in the same order as CONSTANT.MENU_ITEMS, because switchPage resets icons by
	 * pairing the two by index.
	 */
	private ArrayList<ImageButton> imageButtons = new ArrayList<ImageButton>();

	private ImageButton btnHome;
	private ImageButton btnTakvim;
	private ImageButton btnArkasayfa;
	private ImageButton btnInfo;
	private ImageButton btnSetting;

	/**
	 * One Schedule per day of the year, index 0 being 1 January; its size sets how many hadis and
	 * takvim pages are made.
	 */
	private ArrayList<Schedule> sList = new ArrayList<Schedule>();
	/**
	 * Zero-based day of year for today, used as the pager index for day-based tabs.
	 */
	int todayPosition = 1;
	/**
	 * Days in the current year, 366 in a leap year; createPage makes exactly this many pages.
	 */
	int maxPosition = 365;
	/**
	 * Holds the resource id of the active tab button, not a pager index.
	 */
	int currentFragmentItem = 0;

	Schedule currentSchedule = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform rejects it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_fragments);
		setSupportProgressBarIndeterminateVisibility(false);
		mTitle = mDrawerTitle = getTitle();

		// Publishes this instance globally; the download and settings intents below use it as
		// their context.
		VARIABLE.mainActivity = this;

		// tab buttons
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnArkasayfa = (ImageButton) findViewById(R.id.btnArkasayfa);
		btnTakvim = (ImageButton) findViewById(R.id.btnTakvim);
		btnInfo = (ImageButton) findViewById(R.id.btnInfo);
		btnSetting = (ImageButton) findViewById(R.id.btnSetting);

		// tab button list
		imageButtons.add(0, btnHome);
		imageButtons.add(1, btnArkasayfa);
		imageButtons.add(2, btnTakvim);
		imageButtons.add(3, btnInfo);
		imageButtons.add(4, btnSetting);

		// Home is the starting tab, so its button starts in the highlighted state.
		btnHome.setImageResource(R.drawable.home_hover);

		GregorianCalendar today = new GregorianCalendar();
		// Example: in a leap year isLeapYear is true, so 366 pages are made; otherwise 365.
		maxPosition = today.isLeapYear(today.get(Calendar.YEAR)) ? 366 : 365;
		// DAY_OF_YEAR starts at 1, so subtracting 1 gives a zero-based page index; for 1 February,
		// 32 becomes 31.
		todayPosition = today.get(Calendar.DAY_OF_YEAR) - 1;

		navDrawerItems = new ArrayList<NavDrawerItem>();

		// allocate the drawer
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Swaps the action bar title on open and close and invalidates the menu so
		// onPrepareOptionsMenu can hide the action items while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On newer platforms once the current year passes a fixed year, only a non-cancelable
		// dialog is shown and the pager, tab listeners and pages are never set up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& today.get(Calendar.YEAR) > 2017) {
			AlertDialog.Builder builder;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder = new AlertDialog.Builder(this,
						android.R.style.Theme_Material_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle("kullanımdan kaldırıldı")
					.setMessage("Yeni Sürümünü indirmek ister misiniz?")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Tries the store app's market scheme first.
									try {
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ "com.fazilettakvimi.fazilettakvimi")));
									} catch (ActivityNotFoundException anfe) {
										// Falls back to the web store page when no app handles the
										// market scheme.
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("https://play.google.com/store/apps/details?id="
														+ "com.fazilettakvimi.fazilettakvimi")));

									}
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining closes the activity, since there is no usable
									// screen behind the dialog.
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		} else {

			// create a fragment pager
			pager = (ViewPager) findViewById(R.id.frame_container);
			// Uses the support fragment manager because the adapter extends the support
			// FragmentStatePagerAdapter.
			pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			// Page transformers are only applied on platforms newer than API 11.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				pager.setPageTransformer(true, new ZoomOutPageTransformer());
			}

			btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tab shows the refresh spinner first; the page method it reaches through
					// switchPage clears it once the pager is updated.
					setRefreshActionButtonState(true);
					switchPage(v.getId());
				}
			});

			btnTakvim.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRefreshActionButtonState(true);
					switchPage(v.getId());
				}
			});

			btnArkasayfa.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRefreshActionButtonState(true);
					switchPage(v.getId());
				}
			});

			btnInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRefreshActionButtonState(true);
					switchPage(v.getId());
				}
			});

			btnSetting.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRefreshActionButtonState(true);
					switchPage(v.getId());
				}
			});
			// Marks home as the active tab before createPage fills the pager with the day pages.
			currentFragmentItem = R.id.btnHome;
			createPage();

			// When launched with a showAlert extra, the pager is replaced by a single
			// AlertFragment that shows the message extra through getAlertMessage; any failure is
			// only logged and the day pages remain.
			try {
				String showAlert = getIntent().getStringExtra("showAlert");

				if (showAlert != null) {

					alertMessage = getIntent().getStringExtra("message");
					AlertFragment alertFragment = new AlertFragment();
					nList.add(alertFragment);
					pagerAdapter.changeFragments(nList);
					pager.setCurrentItem(0, true);
					setRefreshActionButtonState(false);
				}
			} catch (Exception e) {
				Log.v("Fazilet Takvimi", "alert exception: " + e.getMessage());
			}

		}
	}

	/**
	 * Message read from the launching intent; stays empty unless the showAlert extra was present.
	 */
	String alertMessage = "";

	public String getAlertMessage() {
		return alertMessage;
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The Runnable is called directly with run(), so all of this executes on the calling
		// thread during onResume.
		new Runnable() {
			public void run() {
				VARIABLE.mainActivityIsRunning = true;
				// Set up the drawer.
				sehirs = VARIABLE.faziletDBHelper.getSehirs();

				navDrawerItems = new ArrayList<NavDrawerItem>();
				navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
				// Marks each city's icon and default flag from the database; defaultPos ends up at
				// the last city reported as default.
				if (sehirs.size() > 0) {
					for (int i = 0; i < sehirs.size(); i++) {
						Sehir sehir = sehirs.get(i);
						boolean isDefault = VARIABLE.faziletDBHelper
								.isDefault(sehir.getSehir_id());
						// Non-default icon unless one of the branches below applies.
						int icon = navMenuIcons.getResourceId(1, -1);
						if (isDefault) {
							icon = navMenuIcons.getResourceId(0, -1);
							defaultPos = i;
						} else {
							// With exactly one saved city and none marked default, that city
							// becomes the default both in the database and in the drawer entry,
							// though its icon stays the non-default one.
							if (sehirs.size() == 1) {
								isDefault = true;
								VARIABLE.faziletDBHelper.setDefault(sehir.getSehir_id());
								defaultPos = i;
							}
						}

						NavDrawerItem tmp = new NavDrawerItem(sehir.getSehir_id(),
								sehir.getSehir_adi(), icon, isDefault);
						navDrawerItems.add(tmp);
					}
				}

				// The settings entry is always appended last; SlideMenuClickListener relies on
				// this by skipping the final row when clearing defaults.
				NavDrawerItem tmp = new NavDrawerItem(CONSTANT.MENU_SETTING,
						getResources().getString(R.string.cityPreference),
						navMenuIcons.getResourceId(2, -1), false);
				navDrawerItems.add(tmp);

				mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

				// setting the nav drawer list adapter
				adapter = new NavDrawerListAdapter(getApplicationContext(),
						navDrawerItems);
				mDrawerList.setAdapter(adapter);

				// With checked set to true, displayView only highlights the row and closes the
				// drawer; nothing is written to the database.
				displayView(getItemPositionByAdapterId(defaultPos), true);

				// Reschedules the next notification every time the screen resumes, so changes to
				// the default city are picked up.
				StartNotificationReceiver.setNext(MainActivity.this);
			}
		}.run();
	}
	@Override
	protected void onPause() {
		// The running flag is cleared before the superclass call so other code sees the activity
		// as stopped as early as possible.
		VARIABLE.mainActivityIsRunning = false;
		super.onPause();
	}
	
	public void switchPage(int id) {
		// Resets every tab icon to its normal drawable; the chosen page method then re-highlights
		// its own button.
		for (int i = 0; i < CONSTANT.MENU_ITEMS.length; i++) {
			imageButtons.get(i).setImageResource(CONSTANT.MENU_ITEMS[i]);
		}
		// Font size actions are shown only for the hadis and takvim tabs, the two text-heavy
		// pages.
		spinnerLoaded = 0;
		switch (id) {
		case R.id.btnHome:
			fontMenusToggle(false);
			getHomePage();
			break;
		case R.id.btnTakvim:
			fontMenusToggle(true);
			getHadisPage();
			break;
		case R.id.btnArkasayfa:
			fontMenusToggle(true);
			getTakvimPage();
			break;
		case R.id.btnInfo:
			fontMenusToggle(false);
			getInfoPage();
			break;
		case R.id.btnSetting:
			fontMenusToggle(false);
			getSettingPage();
			break;
		}
	}

	public void getSettingPage() {
		btnSetting.setImageResource(R.drawable.setting_hover);
		// Builds the settings page only on first use; later visits reuse the same fragment
		// instance.
		if (aList.size() == 0) {
			createSettingPage();
		}
		pagerAdapter.changeFragments(aList);
		pager.setCurrentItem(0, true);
		setRefreshActionButtonState(false);
	}

	public void createSettingPage() {
		SettingFragment settingFragment = SettingFragment.newInstance();
		aList.add(settingFragment);
	}

	public void getInfoPage() {
		btnInfo.setImageResource(R.drawable.info_hover);
		if (mList.size() == 0) {
			createInfoPage();
		}
		pagerAdapter.changeFragments(mList);
		pager.setCurrentItem(0, true);
		setRefreshActionButtonState(false);
	}

	public void createInfoPage() {
		InfoFragment info = InfoFragment.newInstance();
		mList.add(info);
	}

	/**
	 * Runs once from onCreate, before any other tab list exists; appends day pages to the adapter
	 * in place instead of calling changeFragments.
	 */
	public void createPage() {
		try {
			GregorianCalendar min = new GregorianCalendar();

			// Moves to 1 January of the current year while keeping today's time of day.
			min.set(Calendar.DATE, 1);
			min.set(Calendar.MONTH, 0);

			// Each day gets its own calendar copy, because min keeps advancing and a shared
			// instance would end with every Schedule on the last day.
			for (int co = 0; co < maxPosition; co++) {
				Date targetDate = min.getTime();
				GregorianCalendar targetCalendar = new GregorianCalendar();
				targetCalendar.setTime(targetDate);
				Schedule targetSchedule = new Schedule(targetCalendar,
						"MainActivity targetCalender");
				// sList, fList and the adapter are filled at the same index co, so page co,
				// schedule co and fragment co always refer to the same day.
				sList.add(co, targetSchedule);

				HomeFragment fragment = HomeFragment.newInstance(co);
				fList.add(co, fragment);
				pagerAdapter.add(fragment, co);

				// Adding one DATE rolls over months correctly, e.g. 31 January plus 1 gives 1
				// February.
				min.add(Calendar.DATE, 1);
			}
			pagerAdapter.notifyDataSetChanged();
			// Opens on today's page, e.g. index 31 on 1 February.
			pager.setCurrentItem(todayPosition, true);
		} catch (Exception e) {
			Log.v("Fazilet Takvimi",
					"CreatePage has got an Exception: " + e.getMessage());
		}
	}

	/**
	 * Returning home reuses fList; the day pages are not rebuilt.
	 */
	public void getHomePage() {
		btnHome.setImageResource(R.drawable.home_hover);
		Log.v("Fazilet Takvimi", "getHomePage()");
		try {
			pagerAdapter.changeFragments(fList);
			pager.setCurrentItem(todayPosition, true);
		} catch (Exception e) {
			Log.v("Fazilet Takvimi",
					"getHomePage has got an Exception: " + e.getMessage());
		}
		setRefreshActionButtonState(false);
	}

	public void createHadisFragments() {
		Log.v("Fazilet Takvimi", "createHadisFragments()");

		try {
			// Creates one page per schedule so hadis page indexes line up with home page indexes.
			for (int co = 0; co < sList.size(); co++) {
				HadisFragment hadisFragment = HadisFragment.newInstance(co);
				hList.add(hadisFragment);
			}
		} catch (Exception e) {
			Log.v("Fazilet Takvimi",
					"createHadisFragments has got an Exception: " + e.getMessage());
		}
	}

	public void getHadisPage() {
		Log.v("Fazilet Takvimi", "getHadisPage()");
		btnTakvim.setImageResource(R.drawable.takvim_hover);
		// First visit builds all hadis pages at once; later visits reuse them.
		if (hList.size() == 0) {
			createHadisFragments();
		}
		pagerAdapter.changeFragments(hList);
		pager.setCurrentItem(todayPosition, true);
		setRefreshActionButtonState(false);
	}

	public void createTakvimFragments() {
		Log.v("Fazilet Takvimi", "createTakvimFragments()");

		try {
			for (int co = 0; co < sList.size(); co++) {
				TakvimFragment takvimFragment = TakvimFragment.newInstance(co);
				yList.add(takvimFragment);
			}
		} catch (Exception e) {
			Log.v("Fazilet Takvimi",
					"createTakvimFragments has got an Exception: " + e.getMessage());
		}
	}

	public void getTakvimPage() {
		Log.v("Fazilet Takvimi", "getTakvimPage()");
		btnArkasayfa.setImageResource(R.drawable.arkasayfa_hover);
		if (yList.size() == 0) {
			createTakvimFragments();
		}
		pagerAdapter.changeFragments(yList);
		pager.setCurrentItem(todayPosition, true);
		setRefreshActionButtonState(false);
	}

	// Returns the first adapter position whose item ID matches, or -1
	private int getItemPositionByAdapterId(int id) {
		// Linear scan over the adapter; returns the first match, so duplicate ids resolve to the
		// lowest position.
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItemId(position) == id)
				return position;
		}
		return -1;
	}

	/**
	 * Marks the selected nav drawer list item and closes the drawer
	 * */
	private void displayView(int position, boolean checked) {

		try {
			// Count includes the trailing settings entry, so lastElement is greater than 0 only
			// when at least one city precedes it.
			int lastElement = adapter.getCount() - 1;
			if (checked) {
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
			} else {
				// Example: one city plus settings gives a count of 2 and lastElement 1, so the
				// clicked row's id is saved as the default.
				if (lastElement > 0) {
					Log.v("Fazilet Takvimi", "lastElement: " + lastElement);
					NavDrawerItem item = adapter.getItem(position); // update
																	// saved
																	// location
																	// id
					VARIABLE.faziletDBHelper.setDefault(item.getId());
				}
			}
			// close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);

		} catch (NoClassDefFoundError n) {
			Log.v("Fazilet Takvimi",
					"displayView has got a NoClassDefFoundError: "
							+ n.getMessage());
		} catch (Exception e) {
			Log.v("Fazilet Takvimi",
					"displayView has got an Exception: " + e.getMessage());
		}

	}

	private class InitViewTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}

	/**
	 * Serves pages from a plain list; FragmentStatePagerAdapter saves and destroys off-screen
	 * pages, while this list keeps every fragment object alive.
	 */
	private class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> views = new ArrayList<Fragment>();

		public FragmentListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {

			Fragment fragment = null;
			// A position outside the list returns null instead of throwing, so callers can ask for
			// neighbours of the first or last page and get null.
			try {
				fragment = views.get(position);

			} catch (IndexOutOfBoundsException e) {
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(final Object object) {
			// Fragments missing from the new list report POSITION_NONE, which makes the pager drop
			// them after changeFragments instead of reusing stale pages.
			final int index = views.indexOf(object);
			return (index == -1) ? POSITION_NONE : index;
		}

		public void add(final Fragment fragment, final int position) {
			views.add(position, fragment);
		}

		/**
		 * Copies the given list, so later changes to the source list do not reach the pager until
		 * this is called again.
		 */
		public void changeFragments(ArrayList<Fragment> newList) {
			views.clear();
			views.addAll(newList);
			notifyDataSetChanged();
		}

	}

	public ArrayList<Schedule> getSchedules() {
		return sList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		fontMenusToggle(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.action_fontIncrease:
			Log.v("Fazilet Takvimi", "action_fontIncrease");
			// Checks the type of the shown page, then takes the same index from the tab's own
			// list; both refer to the same object because the adapter list is a copy of that tab
			// list.
			Fragment fment = pagerAdapter.getItem(pager.getCurrentItem());
			if (fment != null) {
				Log.v("Fazilet Takvimi", "fment is not NULL");
				if (fment instanceof TakvimFragment) {
					// The index is valid because the takvim pages are only shown while the adapter
					// holds yList.
					TakvimFragment f = (TakvimFragment) yList.get(pager
							.getCurrentItem());
					f.fontIncrease();
					Log.v("Fazilet Takvimi", "fment is TakvimFragment: "
							+ f.getbody());
				} else {
					if (fment instanceof HadisFragment) {
						Log.v("Fazilet Takvimi", "fment is HadisFragment");
						HadisFragment f = (HadisFragment) hList.get(pager
								.getCurrentItem());
						f.fontIncrease();
					}
				}
				Log.v("Fazilet Takvimi", "action complate");
			} else {
				Log.v("Fazilet Takvimi", "fment is NULL");
			}
			return true;
		case R.id.action_fontDeincrease:
			Log.v("Fazilet Takvimi", "action_fontDeincrease");
			Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
			if (fragment != null) {
				if (fragment instanceof TakvimFragment) {
					TakvimFragment f = (TakvimFragment) yList.get(pager
							.getCurrentItem());
					f.fontDecrease();
				} else {
					if (fragment instanceof HadisFragment) {
						HadisFragment f = (HadisFragment) hList.get(pager
								.getCurrentItem());
						f.fontDecrease();
					}
				}
			}
			return true;
		case R.id.action_update:
			doUpdate();
			return true;
		case R.id.action_today:
			// Jumps without animation, unlike the tab switches.
			pager.setCurrentItem(todayPosition);
			return true;
		case R.id.action_gotoday:
			openDatepicker();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows an indeterminate progress view in place of the update action while refreshing and
	 * restores the plain icon afterwards; does nothing before the menu is created.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu
					.findItem(R.id.action_update);
			if (refreshItem != null) {
				if (refreshing) {
					MenuItemCompat
							.setActionView(refreshItem, R.layout.progresbar);
					MenuItemCompat.expandActionView(refreshItem);
				} else {
					MenuItemCompat.setActionView(refreshItem, null);
					MenuItemCompat.collapseActionView(refreshItem);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a ringtone URI is stored; any other result leaves the saved
		// alarm sound as it was.
		if (resultCode == RESULT_OK) {
			Uri ringtone = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (ringtone != null) {
				String ringTonePath = ringtone.toString();
				SharedPreferences.Editor editor = VARIABLE.settings.edit();
				editor.putString(CONSTANT.SETTING_CUSTOM_ALARM_SOUND,
						ringTonePath);
				editor.commit();
			}
		}
	}

	public void doUpdate() {
		Sehir dfs = VARIABLE.faziletDBHelper.getDefault();
		// With no default city there is nothing to download, so the drawer is opened for the user
		// to choose one.
		if (dfs == null) {
			openDrawer();
		} else {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							String.format(
									getResources().getString(
											R.string.confirmSettingCityText),
									dfs.getSehir_adi()))
					.setTitle(
							getResources().getString(
									R.string.confirmSettingCityTitle))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The default city is looked up again inside the click
									// handler, so the download uses whatever is default when the
									// user confirms.
									Intent intent = new Intent(
											VARIABLE.mainActivity,
											DownloadManager.class);
									intent.putExtra("year", CONSTANT.THIS_YEAR);
									intent.putExtra("location",
											VARIABLE.faziletDBHelper
													.getDefault().getSehir_id());
									intent.putExtra("requestData",
											CONSTANT.REQUEST_ALL);
									intent.putExtra("activity", "refresh");
									startActivity(intent);

									// The adapter is null until onResume has built the drawer.
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}).setNegativeButton(R.string.no, null).show();
		}
	}

	/**
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// if nav drawer is opened, hide the action items
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_update).setVisible(!drawerOpen);
		menu.findItem(R.id.action_gotoday).setVisible(!drawerOpen);
		menu.findItem(R.id.action_today).setVisible(!drawerOpen);

		return super.onPrepareOptionsMenu(menu);
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			NavDrawerItem item = navDrawerItems.get(position);
			if (!item.getId().equals(CONSTANT.MENU_SETTING)) {
				// Stops one short of the end to leave the settings entry untouched, then clears
				// every city's default flag and icon so only the clicked row ends up marked.
				for (int i = 0; i < navDrawerItems.size() - 1; i++) {
					NavDrawerItem row = navDrawerItems.get(i);
					row.setDefault(false);
					row.setIcon(navMenuIcons.getResourceId(1, -1));
				}
				
				item.setDefault(true);
				item.setIcon(navMenuIcons.getResourceId(0, -1));
				
				adapter.updateAdapter(navDrawerItems);

				adapter.notifyDataSetChanged();

				VARIABLE.faziletDBHelper.setDefault(item.getId());
				// the cached today schedule, read by the countdown and the alarm, follows the new default
				Schedule.today().update();

				// Refreshes the shown page and its two neighbours, since the pager keeps adjacent
				// pages alive and they must show the new city's data; getItem returns null past
				// either end.
				Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
				if (fragment != null) {
					if (fragment instanceof HomeFragment) {
						((HomeFragment) fragment).fillData();
					}
				}

				// At page 0 this asks for index -1, which getItem turns into null.
				fragment = pagerAdapter.getItem(pager.getCurrentItem() - 1);
				if (fragment != null) {
					if (fragment instanceof HomeFragment) {
						((HomeFragment) fragment).fillData();
					}
				}

				fragment = pagerAdapter.getItem(pager.getCurrentItem() + 1);
				if (fragment != null) {
					if (fragment instanceof HomeFragment) {
						((HomeFragment) fragment).fillData();
					}
				}

				// item.isDefault() was just set to true, so displayView only highlights the row
				// and closes the drawer; the default was already saved above.
				displayView(position, item.isDefault());

			} else {
				// The settings entry opens the city settings screen; the NO_HISTORY flag keeps
				// that screen off the back stack once the user leaves it.
				Intent intent = new Intent(VARIABLE.mainActivity,
						LocationSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Needs optionsMenu, which is set in onCreateOptionsMenu.
	 */
	private void fontMenusToggle(boolean state) {
		optionsMenu.findItem(R.id.action_fontDeincrease).setVisible(state);
		optionsMenu.findItem(R.id.action_fontIncrease).setVisible(state);
	}
	

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
		
		
	}
	
	public void restart()
	{
		// Schedules the same launch intent 2000 ms from now, then ends the process; the alarm
		// relaunches the activity in a fresh process.
		long restartTime = Calendar.getInstance().getTimeInMillis() + 2000;
		final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, restartTime, PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT));
		// Ends the whole process at once, so no lifecycle callbacks such as onPause run.
		System.exit(0);
	}
	

	public void openDatepicker() {
		// SimpleDate months are passed as 1-based, so one is subtracted for the 0-based month the
		// picker expects.
		SimpleDate vandaag = new SimpleDate(VARIABLE.today.getTheday());

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
				vandaag.getYear(), vandaag.getMonth() - 1, vandaag.getDay());

		// Limits the picker to the range from CONSTANT.LAST_YEAR to CONSTANT.THIS_YEAR; both
		// strings must parse as integers or this throws.
		int lastyear = Integer.parseInt(CONSTANT.LAST_YEAR());
		datePickerDialog.setYearRange(lastyear,
				Integer.parseInt(CONSTANT.THIS_YEAR));
		datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
	}

	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// The picker's month is 0-based, SimpleDate's 1-based.
		SimpleDate selectedDay = new SimpleDate(day, month + 1, year);
		// Day of year is 1-based while pages are 0-based, so the 1st of the year maps to page 0.
		// Only this year's days have pages; a day of last year has none to land on.
		if (year == Integer.parseInt(CONSTANT.THIS_YEAR))
			pager.setCurrentItem(selectedDay.getDayofYear() - 1, true);
	}

	public void setNextPage() {

		// The pager itself ignores indexes past either end, so calling this on the last page has
		// no effect.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
	public void setPrevPage() {

		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	
	boolean doubleBackToExitPressedOnce = false;
	
	@Override
	public void onBackPressed() {
	    // A second back press within the window exits normally; the first only shows a toast.
	    if (doubleBackToExitPressedOnce) {
	    	 super.onBackPressed();
			return;
	    }

	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, getResources().getString(R.string.backClick), Toast.LENGTH_SHORT).show();

	    // Re-arms the single-press behaviour after 2000 ms.
	    new Handler().postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            doubleBackToExitPressedOnce=false;                       
	        }
	    }, 2000);
	}
}

/*
 * Shows one day's prayer times for a pager position, with Gregorian and Hijri dates, the chosen
 * city and, when that day is today, a live countdown to the next time. onCreateView binds the
 * views and registers them by index in timetable. onResume runs fillData, then fillTimeTable, then
 * fillTable, which refreshes the Schedule, paints the times through updateView and starts
 * doCountDown. The countdown timer re-arms itself in onFinish only while the fragment is resumed,
 * and onPause cancels it. Indices 0 to 11 line up across timetable, the Schedule's time arrays and
 * CONSTANT.ISIMLER.
 */
package eu.eldarix.fazilet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.model.Vakit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class HomeFragment extends Fragment {
    
    /**
     * ana sayfadaki günün vakitlerini içeren TextView nesneleridir.
     */
    private HashMap<Short, TextView> timetable = new HashMap<Short, TextView>(8);
    
    /**
     * Hicri Tarih.
     */
    TextView txtHicri;
    /**
     * Gün süssüz.
     */
    TextView txtDate;
    /**
     * Aylar.
     */
    String[] aylar;
    /**
     * Gunler.
     */
    String[] gunler;
    /**
     * Tarih.
     */
    TextView txtCalendar;
    
    /**
     * İmsak vakit bildiren nesne.
     */
    TextView txtImsak;
    /**
     * Sabah vakit bildiren nesne.
     */
    TextView txtSabah;
    /**
     * Güneş vakit bildiren nesne.
     */
    TextView txtGunes;
    /**
     * Israk vakit bildiren nesne.
     */
    TextView txtIsrak;
    /**
     * Ogle vakit bildiren nesne.
     */
    TextView txtOgle;
    /**
     * Ikindi vakit bildiren nesne.
     */
    TextView txtIkindi;
    /**
     * Aksam vakit bildiren nesne.
     */
    TextView txtAksam;
    /**
     * Yatsi vakit bildiren nesne.
     */
    TextView txtYatsi;
    /**
     * Asni vakit bildiren nesne.
     */
    TextView txtAsani;
    /**
     * Isani vakit bildiren nesne.
     */
    TextView txtIsani;
    /**
     * Kible vakit bildiren nesne.
     */
    TextView txtKible;
    /**
     * Sonraki gunun imsak vakit bildiren nesne.
     */
    TextView txtNextImsak;
    
    /**
     * Sehir seçme butonu.
     */
    Button btnCitySelect;
    
    /**
     * Geri sayim bildiren nesne.
     */
    TextView countDown;
    
    /**
     * bir sonraki namaz vaktine kadar geri sayan sayicidir.
     */
    CountDownTimer countDownTimer;
    
    /**
     * Index of the time the countdown runs to; set in doCountDown and read by the timer callbacks
     * and timeCalculate.
     */
    short nextIndex;
    
    Schedule day;
    
    /**
     * Pager position read from the arguments; selects day from the main activity's schedule list.
     */
    private int schedulePosition = 0;
    
    /**
     * Keeps the position in the arguments so it survives fragment recreation.
     */
    public static HomeFragment newInstance(int position) {
        HomeFragment home = new HomeFragment();
        Bundle bl = new Bundle();
        bl.putInt(EXTRA_MESSAGE, position);
        home.setArguments(bl);
        return home;
    }
    
    public static final String EXTRA_MESSAGE = "NEW_HOMEFRAGMENT";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        
        // The font asset is loaded on each view creation and applied only to the day number.
        Typeface itc = Typeface.createFromAsset(rootView.getResources().getAssets(), "font/itc-new-baskerville-lt-roman.ttf");
        // Time Table
        txtImsak = (TextView) rootView.findViewById(R.id.txtImsak);
        txtSabah = (TextView) rootView.findViewById(R.id.txtSabah);
        txtGunes = (TextView) rootView.findViewById(R.id.txtGunes);
        txtIsrak = (TextView) rootView.findViewById(R.id.txtIsrak);
        txtOgle = (TextView) rootView.findViewById(R.id.txtOgle);
        txtIkindi = (TextView) rootView.findViewById(R.id.txtIkindi);
        txtAksam = (TextView) rootView.findViewById(R.id.txtAksam);
        txtYatsi = (TextView) rootView.findViewById(R.id.txtYatsi);
        txtDate = (TextView) rootView.findViewById(R.id.txtDate);
        txtDate.setTypeface(itc);
        txtHicri = (TextView) rootView.findViewById(R.id.txtHicri);
        txtCalendar = (TextView) rootView.findViewById(R.id.txtCalendar);
        countDown = (TextView) rootView.findViewById(R.id.countDown);
        txtAsani = (TextView) rootView.findViewById(R.id.txtAsani);
        txtIsani = (TextView) rootView.findViewById(R.id.txtIsani);
        txtKible = (TextView) rootView.findViewById(R.id.txtKible);
        txtNextImsak = (TextView) rootView.findViewById(R.id.txtNextImsak);
        btnCitySelect = (Button) rootView.findViewById(R.id.btnCitySelect);
        btnCitySelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the main activity's drawer, the same step fillData takes when no default
                // city exists.
                VARIABLE.mainActivity.openDrawer();
            }
        });
        
        aylar = rootView.getResources().getStringArray(R.array.aylar);
        gunler = rootView.getResources().getStringArray(R.array.gunler);
        
        schedulePosition = getArguments().getInt(EXTRA_MESSAGE);
        
        // Precondition: the main activity's list has an entry at schedulePosition; get throws
        // otherwise.
        day = VARIABLE.mainActivity.getSchedules().get(schedulePosition);
        
        // The casts are required: an int literal does not box to Short, so put would not compile
        // without them, and updateView's short loop variable boxes to the same Short keys.
        timetable.put((short) 0, txtImsak);
        timetable.put((short) 1, txtSabah);
        timetable.put((short) 2, txtGunes);
        timetable.put((short) 3, txtIsrak);
        timetable.put((short) 4, txtOgle);
        timetable.put((short) 5, txtIkindi);
        timetable.put((short) 6, txtAksam);
        timetable.put((short) 7, txtYatsi);
        timetable.put(( short) 8, txtAsani);
        timetable.put((short) 9, txtIsani);
        timetable.put((short) 10, txtKible);
        timetable.put((short) 11, txtNextImsak);
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, so a city change made while the page was paused shows
        // when it returns.
        fillData();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the countdown again through fillData
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    
    public void fillData() {
        // With no default city the page is not filled and the drawer is opened instead; a
        // NullPointerException while filling becomes a warning message.
        Sehir sehir = VARIABLE.faziletDBHelper.getDefault();
        try {
            if (sehir == null) {
                VARIABLE.mainActivity.openDrawer();
            } else {
                btnCitySelect.setText(sehir.getSehir_adi());
                fillTimeTable();
            }
        } catch (NullPointerException e) {
            VARIABLE.application.doWarning("Hata: " + e.getMessage());
        }
    }
    
    public void fillTimeTable() {
        try {
            // Reads from a clone, leaving the Schedule's own calendar untouched.
            GregorianCalendar now = (GregorianCalendar) day.getTheday().clone();
            txtDate.setText("" + now.get(Calendar.DATE));
            
            // Calendar.MONTH is zero-based, January being 0, while DAY_OF_WEEK runs from 1 for
            // Sunday to 7 for Saturday and indexes gunler directly.
            String bugun = String.format(this.getResources().getString(R.string.demoTarih), aylar[now.get(Calendar.MONTH)], gunler[now.get(Calendar.DAY_OF_WEEK)], "" + now.get(Calendar.YEAR));
            txtCalendar.setText(Html.fromHtml(bugun));
            
            fillTable();
        } catch (Exception e) {
            Log.v("Fazilet Takvimi", "fillTimeTable has got an Exception: " + e.getMessage());
        }
    }
    
    /**
     * Calls day.update() before the times and Hijri date are read from day, and starts the
     * countdown last.
     */
    public void fillTable() {
        day.update();
        updateView();
        txtHicri.setText(day.getHicri());
        
        doCountDown();
    }
    
    /**
     * Paints times only while VARIABLE.mainActivityIsRunning is set. Each view is reset to black
     * and the one at day.currentIndex() is turned red, so one of 0 to 10 is highlighted when that
     * index falls in range.
     */
    public void updateView() {
        try {
            if (VARIABLE.mainActivityIsRunning) {
                Vakit tmp[] = day.getDayPrayers();
                for (short i = 0; i <= 10; i++) {
                    timetable.get(i).setText(tmp[i].getTime());
                    timetable.get(i).setTextColor(getResources().getColor(R.color.Black));
                    if (i == day.currentIndex()) {
                        timetable.get(i).setTextColor(getResources().getColor(R.color.Red));
                    }
                }
                
                // Index 11 comes from getAllTimes; the loop above reads getDayPrayers only up to
                // 10.
                tmp = day.getAllTimes();
                txtNextImsak.setText(tmp[11].getTime());
            }
        } catch (AndroidRuntimeException e) {
            VARIABLE.application.doWarning("updateView AndroidRuntimeException: " + e.getMessage());
        } catch (StackOverflowError d) {
            VARIABLE.application.doWarning("updateView StackOverflowError: " + d.getMessage());
        } catch (Exception e) {
            VARIABLE.application.doWarning("updateView Exception: " + e.getMessage());
        }
    }
    
    public void doCountDown() {
        // Runs only when the shown day equals VARIABLE.today by string form; other days get an
        // empty countdown.
        if (VARIABLE.today.toString().equals(day.toString())) {
            try {
                GregorianCalendar[] times = VARIABLE.today.getTimes();
                
                nextIndex = VARIABLE.today.nextTimeIndex();
                // No timer is started toward indices 0 and 3, and this return leaves the countdown
                // text as it was.
                if (nextIndex == 0 || nextIndex == 3) {
                    return;
                }
                
                Date startDate = new Date();
                
                // Milliseconds from now to the next time. Example: a next time 3,725,000 ms away
                // gives a first tick of 3725 seconds, shown as 01:02:05.
                long remain = times[nextIndex].getTimeInMillis() - startDate.getTime();
                
                // Cancels any earlier timer so two never write the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                
                // Ticks once per second.
                countDownTimer = new CountDownTimer(remain, 1000) {
                    
                    @Override
                    public void onFinish() {
                        countDown.setText("");
                        updateView();
                        // two seconds later, without holding up the main thread
                        countDown.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps a paused fragment from re-arming the timer that onPause
                                // cleared.
                                if (isResumed()) {
                                    doCountDown();
                                }
                            }
                        }, 2000);
                    }
                    
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Index 2 uses the Gunes text, which names no time.
                        if (nextIndex != 2) {
                            countDown.setText(Html.fromHtml(timeCalculate(millisUntilFinished / 1000)));
                        } else {
                            countDown.setText(Html.fromHtml(timeCalculateGunes(millisUntilFinished / 1000)));
                        }
                    }
                };
                countDownTimer.start();
            } catch (Exception e) {
                Log.v("Fazilet Takvimi", "countdown has got an exception: " + e.getMessage());
                countDown.setText("");
            } catch (StackOverflowError s) {
            }
        } else {
            countDown.setText("");
        }
    }
    
    /**
     * Splits seconds into parts but prints only hours, minutes and seconds; days are subtracted
     * out and not shown. Example: 90061 gives days 1, hours 25−24=1, minutes 1501−1440−60=1 and
     * seconds 1, shown as 01:01:01.
     */
    public String timeCalculate(long ttime) {
        long days = ttime / 86400;
        long hours = (ttime / 3600) - (days * 24);
        long minutes = (ttime / 60) - (days * 1440) - (hours * 60);
        long seconds = ttime % 60;
        
        // The label names the target time through CONSTANT.ISIMLER[nextIndex], so nextIndex must
        // already be set by doCountDown.
        return String.format(VARIABLE.mainActivity.getResources().getString(R.string.countdownText), VARIABLE.mainActivity.getResources().getString(CONSTANT.ISIMLER[nextIndex])) + String.format(" %02d:%02d:%02d", hours, minutes, seconds);
    }
    
    /**
     * Same arithmetic as timeCalculate, with the fixed Gunes text and no time name.
     */
    public String timeCalculateGunes(long ttime) {
        long days = ttime / 86400;
        long hours = (ttime / 3600) - (days * 24);
        long minutes = (ttime / 60) - (days * 1440) - (hours * 60);
        long seconds = ttime % 60;
        
        return VARIABLE.mainActivity.getResources().getString(R.string.countdownTextGunes) + String.format(" %02d:%02d:%02d", hours, minutes, seconds);
    }
    
}

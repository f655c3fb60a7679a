/*
 * Holds one day's prayer times and its Hijri date. The constructor only stores a copy of the day;
 * update or setVakitler fills the times from the database helper and NamazManager for a city.
 * getTimes and nextTimeIndex load the times on first use, since a null first slot means nothing is
 * loaded yet. The static today and widgetToday methods keep one shared instance and replace it
 * when the calendar date changes. The day-navigation methods return new, unloaded instances for
 * the neighbouring day.
 */
package eu.eldarix.fazilet;

import android.util.Log;

import eu.eldarix.fazilet.dao.MiladiHicri;
import eu.eldarix.fazilet.dao.Sehir;
import eu.eldarix.fazilet.helper.NamazManager;
import eu.eldarix.fazilet.helper.SimpleDate;
import eu.eldarix.fazilet.model.Vakit;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/* 
 * This is the one day class. This status includes a day and prayer times. 
 */

public class Schedule implements Serializable
{
	private static final long serialVersionUID = 1L;
    private Vakit[] dayPrayers; 
    private Vakit[] allTimes;         // Ertesi günün imsakı listenin sonuna ekleniyor.
	private MiladiHicri hicri;
    /**
     * Twelve slots: indexes 0 to 10 fall on theDay and index 11 is the next day's imsak. A null
     * slot 0 means the times are not loaded.
     */
    private GregorianCalendar[] schedule = new GregorianCalendar[12];
    /**
     * Runs parallel to schedule and is filled from each Vakit's isExtreme flag in the same loop.
     */
    private boolean[] extremes = new boolean[12]; // Eğer vakit belirsizse true döner.
    private GregorianCalendar theDay;
    /**
     * Shared cache behind today() and widgetToday(). It is replaced, not reloaded, when the date
     * no longer matches.
     */
    private static Schedule today;

    public Schedule(GregorianCalendar t, String source)
    {
	Log.v("Fazilet Takvimi", "Schedule(" + t.getTimeInMillis() + ") from " + source);
        // Cloned, so later changes the caller makes to its calendar, such as VARIABLE.theday in
        // nextDay, do not move this day.
        theDay = (GregorianCalendar)t.clone();
    }

    /** Loads the times for the default location. */
    public void update() {
    	Sehir son_yer = VARIABLE.faziletDBHelper.getDefault();
    	setVakitler(son_yer);
    }
    
    public void setVakitler(Sehir son_yer){
    	try {
			// The Hijri row is looked up by the date string from toString(), the same key
			// TakvimFragment uses for its text.
			hicri = VARIABLE.faziletDBHelper.getHicriTarihi(toString());
			NamazManager nm = new NamazManager(son_yer.getSehir_id());
			
			Vakit sonraki = nm.getNextDayImsaak(theDay);
			dayPrayers = nm.getPrayerTimes(theDay).getVakitler();
			// Needs at least 11 entries in dayPrayers; the next day's imsak is appended as entry
			// 11, so all twelve slots line up with allTimes.
			allTimes = new Vakit[]{dayPrayers[0],dayPrayers[1],dayPrayers[2],dayPrayers[3],
					dayPrayers[4],dayPrayers[5],dayPrayers[6],dayPrayers[7],
					dayPrayers[8],dayPrayers[9],dayPrayers[10], sonraki};
			
	        for (short i=0;i<=11;i++){
	        	// Each slot takes theDay's year, month and day with the Vakit's hour and minute,
	        	// so seconds are zero.
	        	schedule[i] = new GregorianCalendar(theDay.get(Calendar.YEAR), theDay.get(Calendar.MONTH), theDay.get(Calendar.DAY_OF_MONTH), allTimes[i].getHour() , allTimes[i].getMinute());
	        	extremes[i] = allTimes[i].isExtreme();
	        }
	        // Only slot 11 belongs to the next day. GregorianCalendar.add rolls the month or year,
	        // so on a month's last day the imsak lands on the 1st of the next month.
	        schedule[11].add(Calendar.DAY_OF_MONTH, 1);
		} catch (NullPointerException e) {
			// If the exception comes before the loop, schedule[0] stays null and the next
			// getTimes() call tries to load again.
			Log.v("Fazilet Takvimi", "Schedule.setVakitler has got a NullPointerException: " + e.getMessage());
		}
    }
    
    public Vakit[] getDayPrayers(){ return dayPrayers; }
    public Vakit[] getAllTimes() { return allTimes; } 
    
    /**
     * Expects the stored Hijri date as year-month-day. The month number indexes hijri_months
     * directly, so "1445-9-12" becomes "12 " + months[9] + " 1445". Returns an empty string when
     * no Hijri row was found.
     */
    public String getHicri(){
    	String hicriTxt = "";
    	if(hicri != null)
    	{
    		String[] token = hicri.getHicri_tarih().split("-");
    		int ay = Integer.parseInt(token[1]);
    		hicriTxt = token[2] + " " + VARIABLE.context.getResources().getStringArray(R.array.hijri_months)[ay] + " " + token[0];
    	}
    	return hicriTxt;
    }
    
    public GregorianCalendar[] getTimes() {
    	if (schedule[0] == null) update();
    	return schedule;
    }
    
    public GregorianCalendar[] getTimes(Sehir yer) {
    	if (schedule[0] == null) setVakitler(yer);
    	return schedule;
    }
    
    /** Eğer vakit belirsizse true döner. */
    public boolean isExtreme(int i) { return extremes[i]; }

    /** yandan geri sayım için kullanılıyor. 
     * @return returns an integer to inform what is the next time */
    public short nextTimeIndex() {
    	// Before the time in slot 1, the next index is 1.
    	short next = 1;
	Calendar now = new GregorianCalendar();
	if (schedule[0] == null) update();
		if (!now.before(schedule[1])){
        // Walks consecutive pairs in ALARM_TIME and returns the later index of the first pair
        // whose open interval contains now. A moment exactly equal to a slot time matches no pair.
        for (int i = 0; i < CONSTANT.ALARM_TIME.length - 1; i++) {
		short time = CONSTANT.ALARM_TIME[i];
		Log.v("Fazilet Takvimi", time + ": " + new SimpleDate(schedule[time]).toString());
            next = CONSTANT.ALARM_TIME[i+1];
    		if (now.after(schedule[time]) && now.before(schedule[next])){
			Log.v("Fazilet Takvimi", "return " + next + ": "+new SimpleDate(schedule[next]).toString());
	    		return next;
    		}
        }
        // No interval matched: the next time is the following day's imsak.
        return 11;
        }
    return next;
    }
    
    /**
     * Reads schedule[0] directly without loading, so the times must already be loaded. Returns 11
     * when this schedule is not for today's date. Otherwise it returns i when now lies strictly
     * between slots i and i+1 for i from 0 to 7, and 7 when no interval matches. Before slot 0 on
     * the same day it returns 0.
     */
    public short currentIndex() {
    	short index = 0;
    	Calendar now = new GregorianCalendar();
    	SimpleDate dates = new SimpleDate(new GregorianCalendar());
    	SimpleDate schedules = new SimpleDate(schedule[0]);
		if (dates.toString().equals(schedules.toString())){
			if (!now.before(schedule[0])){
				for (index = 0; index <= 7; index++){
	    		if (now.after(schedule[index]) && now.before(schedule[index+1]))
		    		return index;
	        	}
	        	return 7;
			}
		}
		else
			index = 11;
			
		return index;
    }

    /**
     * Builds and loads today's schedule on the first call. Later calls rebuild it only when slot
     * 0's date differs from now. Each call publishes the result in VARIABLE.today.
     */
    public static Schedule today(){
	GregorianCalendar now = new GregorianCalendar();
	if (today == null) {
	    today = new Schedule(now, "Schedule today IF");
	    today.update();
	} else {
	    // getTimes() loads the times if a previous rebuild left them unloaded, so the date check
	    // always has slot 0.
	    GregorianCalendar t = today.getTimes()[0];
	    if (t.get(Calendar.YEAR) != now.get(Calendar.YEAR) || t.get(Calendar.MONTH) != now.get(Calendar.MONTH) || t.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH))
	    	today = new Schedule(now, "Schedule today Else");
	} 
	VARIABLE.today = today;
        return today;
    }
    
    /**
     * Unlike today(), a new instance is not loaded here and VARIABLE.today is not set; its times
     * load on the first getTimes() or nextTimeIndex() call.
     */
    public static Schedule widgetToday(){
	GregorianCalendar now = new GregorianCalendar();
	if (today == null) {
		today = new Schedule(now, "Schedule widgetToday IF");
	} else {
	    GregorianCalendar t = today.getTimes()[0];
	    if(t.get(Calendar.YEAR) != now.get(Calendar.YEAR) || t.get(Calendar.MONTH) != now.get(Calendar.MONTH) || t.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH))
	    	today = new Schedule(now, "Schedule widgetToday Else");
	} 
        return today;
    }
    
    public GregorianCalendar getTheday(){
    	return theDay;
    }

    /**
     * Moves the shared VARIABLE.theday object itself one day forward, so the app's navigation date
     * changes. The returned schedule is unloaded.
     */
    public Schedule nextDay(){
	GregorianCalendar day = VARIABLE.theday;
	day.add(Calendar.DATE, 1);
	VARIABLE.theday = day;
	Schedule nextDay = new Schedule(day, "Schedule nextDay");
	return nextDay;
    }
    
    /**
     * Works on a clone, so t is left unchanged.
     */
    public Schedule nextDayofDay(GregorianCalendar t){
	 GregorianCalendar tmp =  (GregorianCalendar)t.clone();
	 tmp.add(Calendar.DATE, 1);
	 Schedule nextDay = new Schedule(tmp, "Schedule nextDayofDay");
	 return nextDay;
    }
    
    /**
     * Same as nextDay but one day back, also changing VARIABLE.theday.
     */
    public Schedule preDay() {
	GregorianCalendar day = VARIABLE.theday;	
	day.add(Calendar.DATE, -1);
	VARIABLE.theday = day;
	return new Schedule(day, "Schedule preDay");
    }
    
    public Schedule preDayofDay(GregorianCalendar t){
	GregorianCalendar tmp =  (GregorianCalendar)t.clone();
	tmp.add(Calendar.DATE, -1);
	Schedule preDay = new Schedule(tmp, "Schedule preDayofDay");
	return preDay;
    }

    @Override
    public String toString() { return (new SimpleDate(theDay)).toString(); }
    public int getYear() { 
    	return(new SimpleDate(theDay)).copy().getYear();
    }
}

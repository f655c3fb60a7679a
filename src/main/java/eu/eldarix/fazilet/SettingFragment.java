/*
 * Alarm settings screen. Its checkboxes and spinners read from and write to VARIABLE.settings, and
 * each change is committed at once. Turning the alarm checkbox on or off shows or hides the panel,
 * stores the on/off value and reschedules through StartNotificationReceiver.setNext. Choosing
 * sound position 2 opens the system ringtone picker from the activity, which receives the result.
 * The demo button plays the bundled beep or the stored custom sound in one MediaPlayer, which is
 * released when stopped, when playback completes, or in onDestroy.
 */
package eu.eldarix.fazilet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import eu.eldarix.fazilet.receiver.StartNotificationReceiver;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingFragment extends Fragment {
	
	CheckBox ckAlarm, ckVibrate;
	Spinner notificationMethod, settingDelay;
	ArrayList<String> notificationMethods, settingDelays;
	ImageButton playDemo;
	RelativeLayout settingPanel;
	private MediaPlayer mPlayer;
	/**
	 * True while the demo player runs; it decides whether a click stops the player or starts it.
	 */
	boolean isPlaying = false;
 
	/** Bu fragment çağıran aktiviteden bir deyer almıyor. */
	public static SettingFragment newInstance() {
		SettingFragment settingFragment = new SettingFragment();
		return settingFragment;
	}
	
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.preference_layout,
				container, false);
		notificationMethods = new ArrayList<String>(Arrays.asList(rootView.getResources().getStringArray(R.array.notification_methods)));
		settingDelays = new ArrayList<String>(Arrays.asList(rootView.getResources().getStringArray(R.array.alarmMinutes)));
		ckAlarm = (CheckBox)rootView.findViewById(R.id.ckbAlarm);
		ckVibrate = (CheckBox)rootView.findViewById(R.id.ckbVibrate);
		playDemo = (ImageButton)rootView.findViewById(R.id.playDemo);
		settingPanel = (RelativeLayout)rootView.findViewById(R.id.settingPanel);
		
		// showPanel and hidePanel call setChecked on this box again. CompoundButton notifies only
		// when the state changes, so this does not loop.
		ckAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					showPanel();
				else
					hidePanel();
			}
		});
		
		ckVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = VARIABLE.settings.edit();
		        if(isChecked)
		        	editor.putInt(CONSTANT.SETTING_ALARM_VIBRATE,1);
		        else
		        	editor.putInt(CONSTANT.SETTING_ALARM_VIBRATE,0);
		        editor.commit();
			}
		});
 
		ArrayAdapter<String> notificationAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, notificationMethods);
		ArrayAdapter<String> settingDelayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, settingDelays);
 
		settingDelay = (Spinner) rootView.findViewById(R.id.alarmDelay);
		settingDelay.setAdapter(settingDelayAdapter);
		// Stores and restores the spinner position in alarmMinutes, not a minute count; the
		// default is the first item.
		settingDelay.setSelection(VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_DELAY, 0));
		settingDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = VARIABLE.settings.edit();
				editor.putInt(CONSTANT.SETTING_ALARM_DELAY, position);
				editor.commit();
			}
 
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
 
		notificationMethod = (Spinner) rootView.findViewById(R.id.alarmSound);
		notificationMethod.setAdapter(notificationAdapter);

		// Restores the sound choice by position: 1 is the bundled beep and 2 is a custom ringtone.
		notificationMethod.setSelection(VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_SOUND, 0));
		notificationMethod
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						SharedPreferences.Editor editor = VARIABLE.settings.edit();
					    editor.putInt(CONSTANT.SETTING_ALARM_SOUND,position);
					    editor.commit();
					    
					    // The counter lives on the activity and goes up on every selection
					    // callback. The picker opens only when the counter is above 1, so the
					    // first callback, which reports the restored selection, does not open it.
					    VARIABLE.mainActivity.spinnerLoaded++;
					    
					    if (position == 2 && VARIABLE.mainActivity.spinnerLoaded > 1){
					    	Intent intent = new Intent(
            	    	        RingtoneManager.ACTION_RINGTONE_PICKER);
            	    	    intent.putExtra(
            	    	        RingtoneManager.EXTRA_RINGTONE_TYPE,
            	    	       RingtoneManager.TYPE_ALL);
            	    	    intent.putExtra(
            	    	        RingtoneManager.EXTRA_RINGTONE_TITLE,
            	    	        "Bir Ses Se\u00e7");
            	    	    // Preselects the stored custom sound so the picker opens on the user's
            	    	    // current choice.
            	    	    intent.putExtra(
            	    	        RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getAlarmUri(VARIABLE.settings.getString(CONSTANT.SETTING_CUSTOM_ALARM_SOUND, ""))
							);
            	    	    // Started from the activity, so the chosen ringtone is delivered to
            	    	    // the activity's result handler under request code 5.
            	    	    getActivity().startActivityForResult(intent, 5);
					    }	    
					}
 
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		playDemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Stopping releases the player and clears the field, so the next click builds
					// a new player.
					if (isPlaying) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
						playDemo.setImageResource(R.drawable.playf);
						isPlaying = false;
					}
					else {
						// Only positions 1 and 2 create a player; any other choice leaves mPlayer
						// null.
						if (notificationMethod.getSelectedItemPosition() == 1){
							mPlayer = MediaPlayer.create(VARIABLE.mainActivity, R.raw.beep);
							mPlayer.start();
							playDemo.setImageResource(R.drawable.pausef);
						}
						if (notificationMethod.getSelectedItemPosition() == 2){
							String ringtone = VARIABLE.settings.getString(CONSTANT.SETTING_CUSTOM_ALARM_SOUND, "");
							Log.i("Fazilet Takvimi", "ringtone: " + ringtone);
							mPlayer = MediaPlayer.create(VARIABLE.mainActivity, getAlarmUri(ringtone));
							mPlayer.start();
							playDemo.setImageResource(R.drawable.pausef);
						}
						// only a player that started is playing; with no sound chosen nothing is
						isPlaying = mPlayer != null;
					}
						
					// Added on every click that leaves a player. At natural end it resets the icon
					// and state and frees the player, just as a manual stop does.
					if (mPlayer != null) {
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								playDemo.setImageResource(R.drawable.playf);
								isPlaying = false;
								mp.release();
								mPlayer = null;
							}
						});
					}
				} catch (Exception e) {
					// Any playback failure is only logged; the fragment keeps running and the icon
					// may keep its last state.
					Log.v("Fazilet Takvimi", "playDemo Exception: "+ e.getMessage());
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * Maps 1 to the beep resource and 3 to the alarm resource; every other value gives 0.
	 */
	private int getAlarmUri(int userSetting){
	    int resId = 0;
	    if (userSetting == 1)
	        resId = R.raw.beep;
	    else if (userSetting == 3)
	        resId = R.raw.alarm;
	    return resId;
	}
	
	/**
	 * The stored custom sound is a URI string from the ringtone picker.
	 */
	private Uri getAlarmUri(String userSetting){
		return Uri.parse(userSetting);
	}

	@Override
	public void onResume(){
		super.onResume();
				
		int onOff = VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_ON_OFF,0);
		int vibrateState = VARIABLE.settings.getInt(CONSTANT.SETTING_ALARM_VIBRATE, 0);
		ckVibrate.setChecked(vibrateState == 1);
		if(onOff == 1)
			showPanel();
		else
			hidePanel();		
	} 
	
	private void showPanel(){
		settingPanel.setVisibility(View.VISIBLE);
		ckAlarm.setChecked(true);
		changeAlarmSetting(1);
	}
	
	private void hidePanel(){
		settingPanel.setVisibility(View.INVISIBLE);
		ckAlarm.setChecked(false);
		changeAlarmSetting(0);
	}
	
	/**
	 * Commits before setNext, so the new on/off value is already stored when the next notification
	 * is scheduled.
	 */
	private void changeAlarmSetting(int state){
		SharedPreferences.Editor editor = VARIABLE.settings.edit();
		editor.putInt(CONSTANT.SETTING_ALARM_ON_OFF,state);
	    editor.commit();
		StartNotificationReceiver.setNext(getActivity());
	}
}

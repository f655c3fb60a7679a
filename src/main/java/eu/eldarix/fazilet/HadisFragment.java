/*
 * Shows one day's hadith text for a pager position, with a date button, a copy button, previous
 * and next page buttons, and font size steps. newInstance stores the position in the fragment
 * arguments. onCreateView binds the views and picks the Schedule at that position from the main
 * activity's list. onResume then calls init, which applies the saved font size, writes the date
 * and loads that day's hadith from the database. The font methods and init share the FONT_SETTING
 * preference, an index into CONSTANT.TXT_SIZE that defaults to 3.
 */
package eu.eldarix.fazilet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;

import eu.eldarix.fazilet.dao.Hadis;

import java.text.SimpleDateFormat;

/**
 * 
 * Hadis Fragmentından sorumlu sınıf
 * 
 * 
 */
public class HadisFragment extends Fragment {
    
    /**
     * Argument key under which newInstance stores the pager position; onCreateView reads it back
     * from the same key.
     */
    public static final String EXTRA_MESSAGE = "NEW_HOMEFRAGMENT";
    
    TextView txtHadis;
    Button btnDate;
    
    ImageButton btnCopy;
    ImageButton btnPrev;
    ImageButton btnNext;
    
    short nextIndex;
    
    int DEFAULT_SIZE;
    Schedule day;
    
    DisplayMetrics metrics;
    
    private int schedulePosition = 0;
    
    /**
     * The position goes into the fragment arguments rather than a field, since arguments are kept
     * when the system recreates the fragment.
     */
    public static HadisFragment newInstance(int position) {
        HadisFragment hadisFragment = new HadisFragment();
        Bundle bl = new Bundle();
        bl.putInt(EXTRA_MESSAGE, position);
        hadisFragment.setArguments(bl);
        return hadisFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hadis, container, false);
        
        metrics = rootView.getContext().getResources().getDisplayMetrics();
        
        txtHadis = (TextView) rootView.findViewById(R.id.txtYaziBaslik);
        btnDate = (Button) rootView.findViewById(R.id.btnDate);
        
        btnCopy = (ImageButton) rootView.findViewById(R.id.btnCopy);
        btnPrev = (ImageButton) rootView.findViewById(R.id.btnPrev);
        btnNext = (ImageButton) rootView.findViewById(R.id.btnNext);
        // Next and previous hand paging to the main activity's setNextPage and setPrevPage.
        btnNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                VARIABLE.mainActivity.setNextPage();
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VARIABLE.mainActivity.setPrevPage();
            }
        });
        
        btnCopy.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The confirmation toast is shown first, then whatever text the hadith view holds
                // at that moment is copied.
                Toast.makeText(VARIABLE.mainActivity, String.format(getString(R.string.textCopied), "Hadis "), Toast.LENGTH_SHORT).show();
                
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txtHadis.getText());
            }
        });
        
        schedulePosition = getArguments().getInt(EXTRA_MESSAGE);
        
        // Precondition: the main activity's schedule list has an entry at schedulePosition; get
        // throws here otherwise, outside any catch.
        day = VARIABLE.mainActivity.getSchedules().get(schedulePosition);
        
        return rootView;
    }
    
    /**
     * Moves the font one entry up CONSTANT.TXT_SIZE, applies it and saves the new index; at the
     * last index nothing changes. Example: a stored 3 with a six-entry table becomes index 4,
     * which is applied and saved.
     */
    public void fontIncrease() {
        try {
            int bodySize = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
            if (bodySize < CONSTANT.TXT_SIZE.length - 1) {
                txtHadis.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[++bodySize]);
                
                SharedPreferences.Editor editor = VARIABLE.settings.edit();
                editor.putInt(CONSTANT.FONT_SETTING, bodySize);
                editor.commit();
            }
        } catch (NullPointerException e) {
            Log.v("Fazilet Takvimi", "fontIncrease.NullPointerException: " + e.getMessage());
        } catch (Exception e) {
            Log.v("Fazilet Takvimi", "fontIncrease: " + e.getMessage());
        }
    }
    
    public void fontDecrease() {
        try {
            int bodySize = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
            // Stops at index 0, so the index never goes below the table's first entry.
            if (bodySize > 0) {
                txtHadis.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[--bodySize]);
                
                SharedPreferences.Editor editor = VARIABLE.settings.edit();
                editor.putInt(CONSTANT.FONT_SETTING, bodySize);
                editor.commit();
            }
            
        } catch (NullPointerException e) {
            Log.v("Fazilet Takvimi", "fontDecrease.NullPointerException: " + e.getMessage());
        } catch (Exception e) {
            Log.v("Fazilet Takvimi", "fontDecrease: " + e.getMessage());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        init();
    }
    
    public void init() {
        try {
            // Reapplied on every resume, so a size saved to the shared setting while this page was
            // paused shows when it returns.
            DEFAULT_SIZE = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
            txtHadis.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[DEFAULT_SIZE]);
            
            // Formats the day without a leading zero and the month with two digits.
            SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");
            btnDate.setText(sdf.format(day.getTheday().getTime()));
            
            // Looks the hadith up by the Schedule's string form; when none is found the view keeps
            // its earlier text.
            Hadis hadis = VARIABLE.faziletDBHelper.getHadis(day.toString());
            if (hadis != null) {
                txtHadis.setText(hadis.getHadis_icerik());
            }
        } catch (NullPointerException e) {
            Log.v("Fazilet Takvimi", "HadisFragment.init NullPointerException: " + e.getMessage());
        } catch (Exception e) {
            Log.v("Fazilet Takvimi", "HadisFragment.init: " + e.getMessage());
        }
    }
}

/*
 * Shows the calendar text for one day. The day is chosen by an index into the activity's schedule
 * list, passed in the fragment arguments. onCreateView wires the copy and page buttons and picks
 * the Schedule. onResume calls init, which sets the font size, the date, and the title and HTML
 * body loaded for that day's date key. The font buttons move a stored size index within
 * CONSTANT.TXT_SIZE and apply it at once.
 */
package eu.eldarix.fazilet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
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

import eu.eldarix.fazilet.dao.Yazi;
import eu.eldarix.fazilet.helper.ArialBoldTextView;

import java.text.SimpleDateFormat;

public class TakvimFragment extends Fragment {
	public static final String EXTRA_MESSAGE = "NEW_HOMEFRAGMENT";
	TextView body;
	ArialBoldTextView txtYaziBaslik;
	Button btnDate;
	ImageButton btnCopy, btnPrev, btnNext;
	short nextIndex;
	/**
	 * Size index read from FONT_SETTING in init, with 3 as the default.
	 */
	int DEFAULT_SIZE;
	DisplayMetrics metrics;
	Schedule day;
	/**
	 * Index in MainActivity.getSchedules(); it must be a valid list index.
	 */
	private int schedulePosition = 0;

	/**
	 * @param position index of the day in the activity's schedule list
	 */
	public static TakvimFragment newInstance(int position) {
		TakvimFragment takvimFragment = new TakvimFragment();
	    Bundle bl = new Bundle();
	    bl.putInt(EXTRA_MESSAGE, position);
	    takvimFragment.setArguments(bl);
	    return takvimFragment;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.arkasayfa, container, false);
		metrics = rootView.getContext().getResources().getDisplayMetrics();		
		txtYaziBaslik = (ArialBoldTextView)rootView.findViewById(R.id.txtYaziBaslik);
		btnDate = (Button)rootView.findViewById(R.id.btnDate);
		btnCopy = (ImageButton)rootView.findViewById(R.id.btnCopy);
		btnPrev = (ImageButton)rootView.findViewById(R.id.btnPrev);
		btnNext = (ImageButton)rootView.findViewById(R.id.btnNext);
		body = (TextView)rootView.findViewById(R.id.txtArkasayfa);		 
		// setTextIsSelectable exists only from HONEYCOMB (API 11), hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			body.setTextIsSelectable(true);
		}
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VARIABLE.mainActivity.setNextPage();
			}
		});
		
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(VARIABLE.mainActivity,String.format(getString(R.string.textCopied), "Takvim "), Toast.LENGTH_SHORT).show();
				// Uses the older android.text.ClipboardManager, which copies the body as plain
				// text.
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
				clipboard.setText(body.getText());
			}
		});
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VARIABLE.mainActivity.setPrevPage();
			}
		});
		
		schedulePosition = getArguments().getInt(EXTRA_MESSAGE);
		// The Schedule is taken once here; init reuses it on every resume.
		day = VARIABLE.mainActivity.getSchedules().get(schedulePosition);
		
		return rootView;
		}
	
    /**
     * Raises the stored index by one and stops at the last TXT_SIZE entry. For example, from the
     * default 3 with seven sizes, the index goes to 4, which is applied and saved. At 6 nothing
     * changes.
     */
    public void fontIncrease(){
		  try {
			  int bodySize = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
			  if(bodySize < CONSTANT.TXT_SIZE.length - 1){
				  bodySize++;
				  body.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[bodySize]);
				  
				  SharedPreferences.Editor editor = VARIABLE.settings.edit();
				  editor.putInt(CONSTANT.FONT_SETTING, bodySize);
				  editor.commit();
			  }		
          }catch (NullPointerException e) {
  			Log.v("Fazilet Takvimi", "fontIncrease.NullPointerException: " + e.getMessage());
  	      }catch(Exception e){
  				Log.v("Fazilet Takvimi", "fontIncrease: " + e.getMessage());
  			}
	  }
	  
	  /**
	   * Lowers the stored index by one and stops at 0, applying and saving the new size.
	   */
	  public void fontDecrease(){
		  try {
    		int bodySize = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
    	    if(bodySize > 0){
    	    	bodySize--;
    	    	body.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[bodySize]);
    	    	  
    	    	SharedPreferences.Editor editor = VARIABLE.settings.edit();
    	    	editor.putInt(CONSTANT.FONT_SETTING, bodySize);
    	    	editor.commit();
    	    }
		  }catch (NullPointerException e) {
	  			Log.v("Fazilet Takvimi", "fontDecrease.NullPointerException: " + e.getMessage());
	  	  }catch(Exception e){
	  		  Log.v("Fazilet Takvimi", "fontDecrease: " + e.getMessage());
	  	  }
	  }
	  
	  /**
	   * Returns the title followed by the current size index.
	   */
	  public String getbody(){
		  return  txtYaziBaslik.getText().toString() + " size_index: " + VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3) ;
	  }
	
	/**
	 * Runs on each resume. The date button first shows theDay as d/MM/yyyy, and a found Yazi
	 * replaces it with its own date text. When no Yazi exists, the title and body keep whatever
	 * they showed before.
	 */
	public void init() {
		try {
			DEFAULT_SIZE = VARIABLE.settings.getInt(CONSTANT.FONT_SETTING, 3);
    		body.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONSTANT.TXT_SIZE[DEFAULT_SIZE]);
    	    SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");
    	    btnDate.setText(sdf.format(day.getTheday().getTime()));
    	    
    	    Yazi takvim = VARIABLE.faziletDBHelper.getYazi(day.toString());
    	    if (takvim != null){
    	    	txtYaziBaslik.setText(takvim.getYazi_baslik());
    	    	btnDate.setText(takvim.getYazi_tarihi());
    	    	String yazi_icerik = takvim.getYazi_icerik();
    	        // Wrapped in an html body before Html.fromHtml, which turns the stored markup into
    	        // styled text.
    	        body.setText(Html.fromHtml("<html><body>" + yazi_icerik + "</body></html>"));
    	    }
		} catch (NullPointerException e) {
			Log.v("Fazilet Takvimi", "TakvimFragment.init NullPointerException: " + e.getMessage());
		}
	    catch (Exception e) {
			Log.v("Fazilet Takvimi", "TakvimFragment.init: " + e.getMessage());
		}
	}
}

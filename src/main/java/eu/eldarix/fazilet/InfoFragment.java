/*
 * Shows a bundled HTML information page in a WebView on the calendar background colour, with
 * JavaScript on and built-in zoom controls off.
 */
package eu.eldarix.fazilet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 
 * Bilgi sayfasından sorumlu sınıf
 * 
 * 
 */
public class InfoFragment extends Fragment {
    
    public static final String EXTRA_MESSAGE = "NEW_HOMEFRAGMENT";
    
    /**
     * Takes no position, unlike the other fragments' factories, so no arguments are set.
     */
    public static InfoFragment newInstance() {
        return new InfoFragment();
    }
    
    WebView webView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.info_layout, container, false);
        
        webView = (WebView) rootView.findViewById(R.id.infoPanel);
        
        final int bgColor = getResources().getColor(R.color.takvim_bg);
        
        WebSettings settings = webView.getSettings();
        webView.setBackgroundColor(bgColor);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // Loads the page from the app's assets folder, so no network is involved.
        webView.loadUrl("file:///android_asset/bilgi/index.html");
        
        return rootView;
    }
}

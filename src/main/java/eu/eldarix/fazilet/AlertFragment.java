package eu.eldarix.fazilet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The page that MainActivity shows in place of the day pages when started with showAlert. */
public class AlertFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView rootView = (TextView) inflater.inflate(R.layout.alert, container, false);
        rootView.setText(VARIABLE.mainActivity.getAlertMessage());
        return rootView;
    }
}

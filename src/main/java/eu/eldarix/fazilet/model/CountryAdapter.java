/*
 * Binds a list of Ulke records to list_item rows. Each row shows the record's name and the number
 * of Sehir entries the database helper counts for that record's id. Rows are recycled through
 * convertView, and the helper is queried once per getView call.
 */
package eu.eldarix.fazilet.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.eldarix.fazilet.R;
import eu.eldarix.fazilet.VARIABLE;
import eu.eldarix.fazilet.dao.Ulke;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Ulke> data;
    private static LayoutInflater inflater = null;

    public CountryAdapter(Context ctx, ArrayList<Ulke> data) {
        this.context = ctx;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Ulke getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Parses the id string, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(data.get(position).getUlke_id());
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.list_item, null);//layout to inflate

        TextView row = vi.findViewById(R.id.listItem);
        final Ulke u = data.get(position);
        row.setText(u.getUlke_adi());

        int count = VARIABLE.faziletDBHelper.countSehirInUlke(u.getUlke_id());
        TextView txtCount = vi.findViewById(R.id.listCounter);
        // A count of zero or less hides the counter; setting visibility in both branches clears a
        // number left on a recycled row.
        if(count > 0){
            txtCount.setText(Integer.toString(count));
            txtCount.setVisibility(View.VISIBLE);
        }else{
            txtCount.setVisibility(View.GONE);
        }

        return vi;
    }
}

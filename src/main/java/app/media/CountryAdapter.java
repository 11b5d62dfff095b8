/*
 * Holds CountryItem entries for a dropdown list and builds two kinds of row. The collapsed view
 * shows the flag and, optionally, the name; dropdown rows show flag, name and dial code.
 * replaceAll swaps the whole list. Dropdown rows cache their child views in a ViewHolder stored in
 * the view's tag.
 */
package app.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.R;

import java.util.ArrayList;

/**
 * Adapter for the Country Dropdown list to temporarily hold Country records
 */
public class CountryAdapter extends ArrayAdapter {
    // Reference to the {@LayoutInflater} object
    private final LayoutInflater inflater;
    /**
     * Whether the collapsed view shows the country name next to the flag.
     */
    private final boolean showText;

    /**
     * Resource id 0 is passed because both views are inflated here, so ArrayAdapter's own view
     * creation is never used.
     */
    public CountryAdapter(Context context, boolean showText) {
        // invoke parent constructor
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.showText = showText;
    }

    public void replaceAll(ArrayList<CountryItem> items) {
        // Clearing first means a null list leaves the adapter empty rather than keeping the old
        // entries.
        clear();
        if (items != null) addAll(items);
    }

    // Help to recycle dropdown country flags
    private static class ViewHolder {
        ImageView flagView;
        TextView nameView, codeView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country_drop, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.flagView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.country_name);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.country_code);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its ViewHolder from the inflation branch, so the
            // three lookups run only once per row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CountryItem fi = (CountryItem) getItem(position);
        // With a null item, a recycled row keeps the previous country's texts.
        if (fi != null) {
            viewHolder.nameView.setText(fi.getName());
            viewHolder.codeView.setText(fi.getDialCode());
            viewHolder.flagView.setImageResource(fi.getFlagResId());
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryItem item = (CountryItem) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country, parent, false);
        }

        // The collapsed view has no holder and looks up its children on every call.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        if (item != null) {
            imageView.setImageResource(item.getFlagResId());

            TextView textView = (TextView) convertView.findViewById(R.id.country_name);
            textView.setText(item.getName());
            // Visibility is set both ways because a recycled view may arrive in either state.
            if (showText) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}

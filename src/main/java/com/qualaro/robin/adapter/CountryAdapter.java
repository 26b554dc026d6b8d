/*
 * Fills a list with one text row per Country, reusing recycled rows through a holder kept in each
 * view's tag. Tapping a row's name closes a dialog and writes that name into a field, both reached
 * as static members of NewAddressActivity, so those must be set before any row is tapped. setItems
 * only swaps the list reference, so the caller must refresh the list afterwards.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crafterscorner.R;
import com.qualaro.model.Country;
import com.qualaro.robin.activity.NewAddressActivity;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

	private Context context;
    private List<Country> countries;

    public CountryAdapter(Context context, List<Country> objects) {
        this.context = context;
        this.countries = objects;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CountryHolder holder;
        // The inflater is fetched on every call but is only used when no recycled row is passed
        // in.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            assert inflater != null;
            convertView = inflater.inflate(R.layout.template_statepicker, null);
            holder = new CountryHolder();
            holder.countryName = (FontTextView) convertView.findViewById(R.id.textView_countryName);
            convertView.setTag(holder);
        } else {
            holder = (CountryHolder) convertView.getTag();
        }

        Country country = countries.get(position);

        holder.countryName.setText(country.getName());

        // A new listener is attached on every bind, so a recycled row reports the position it now
        // shows, not the one it was created for.
        holder.countryName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NewAddressActivity.countryDialog.dismiss();
                // The list is read at click time, so if setItems replaced it after binding, the
                // position indexes the new list.
                NewAddressActivity.countryField.setText(countries.get(position).getName());
            }
        });

        return convertView;
    }

    class CountryHolder {
        FontTextView countryName;
    }

    public void setItems(List<Country> objects) {
        this.countries = objects;
    }
}

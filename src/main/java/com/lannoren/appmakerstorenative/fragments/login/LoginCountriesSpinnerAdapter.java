package com.lannoren.appmakerstorenative.fragments.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.ArrayList;

/**
 * Shows the country names; position i is countries.get(i), so callers index their own list with
 * the spinner position. Both views are TextViews, which the forms cast to when flagging an error.
 */
public class LoginCountriesSpinnerAdapter extends ArrayAdapter<DataStore.CountryResponse> {

    public LoginCountriesSpinnerAdapter(Context context, ArrayList<DataStore.CountryResponse> countries) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position).getName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getItem(position).getName());
        return textView;
    }
}

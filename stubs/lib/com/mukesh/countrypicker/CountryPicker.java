// Replacement for the country picker library's CountryPicker: a dialog listing the platform's regions with their libphonenumber dial codes (no flags: 0).
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("dialogTitle"));
        Map<String, String> regions = new TreeMap<>(Collator.getInstance());
        for (String code : Locale.getISOCountries()) {
            regions.put(new Locale("", code).getDisplayCountry(), code);
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getContext());
        final List<String[]> countries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (Map.Entry<String, String> region : regions.entrySet()) {
            int dialCode = phoneUtil.getCountryCodeForRegion(region.getValue());
            if (dialCode != 0) {
                countries.add(new String[]{region.getKey(), region.getValue(), "+" + dialCode});
                labels.add(region.getKey() + " (+" + dialCode + ")");
            }
        }
        // A bare list here, with no search box and no flags, unlike the library's dialog.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = countries.get(position);
                if (listener != null) {
                    // Always passes 0 as the flag resource here, where the library's picker passes
                    // the tapped country's flag drawable.
                    listener.onSelectCountry(country[0], country[1], country[2], 0);
                }
            }
        });
        return list;
    }
}

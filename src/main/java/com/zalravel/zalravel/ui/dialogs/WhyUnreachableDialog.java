/*
 * Dialog whose view is a list of reasons a device may be unreachable, filled by ReasonAdapter,
 * with a button that dismisses it.
 */
package com.zalravel.zalravel.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.barracuda.app.R;
import com.zalravel.zalravel.adapter.ReasonAdapter;

/**
 * Lists the reasons a device may be unreachable, with a button that closes the dialog.
 */
public class WhyUnreachableDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_why_unreachable, container, false);
        RecyclerView reasons = (RecyclerView) view.findViewById(R.id.rvReasons);
        // A LinearLayoutManager with default settings lays out the reasons as a single vertical
        // list.
        reasons.setLayoutManager(new LinearLayoutManager(getContext()));
        reasons.setAdapter(new ReasonAdapter());
        view.findViewById(R.id.btCloseReasons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

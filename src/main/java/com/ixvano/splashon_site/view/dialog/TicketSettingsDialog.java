/*
 * Shows ticket settings as a dialog: an order-by spinner and two checkable rows, VIP and waitlist.
 * Every change is passed straight to the host activity through TicketSettingsListener. onAttach
 * casts the host to that interface before any view exists, so the callback is already set by the
 * time a view can fire. The dialog keeps no selection state of its own; each row's checked state
 * lives only in its view.
 */
package com.ixvano.splashon_site.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.ixvano.splashon_site.R;

public class TicketSettingsDialog extends DialogFragment {

    private static final String TAG = TicketSettingsDialog.class.getSimpleName();

    /**
     * This is the host activity, assigned in onAttach. All three callbacks go through it.
     */
    private TicketSettingsListener mCallback;

    public interface TicketSettingsListener {
        public void onVipClicked(boolean isChecked);

        public void onWaitlistClicked(boolean isChecked);

        public void onOrderByClicked(int position);
    }
    /**
     * One listener serves both rows and dispatches on the view id. A clicked view with any other
     * id would still be toggled but reported to nobody.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // CheckedTextView does not toggle itself on click
            CheckedTextView checkedView = (CheckedTextView) v;
            // The row is toggled before its state is read, so the new state is what gets passed
            // on. For example, clicking an unchecked VIP row calls onVipClicked(true).
            checkedView.toggle();
            boolean isChecked = checkedView.isChecked();
            Log.d(TAG, "Checkbox Vip isChecked: " + isChecked);
            if (v.getId() == R.id.tickets_settings_vip_radbtn) {
                mCallback.onVipClicked(isChecked);
            } else if (v.getId() == R.id.tickets_settings_waiting_radbtn) {
                mCallback.onWaitlistClicked(isChecked);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activity_ticket_settings, container, false);

        Spinner orderBySpinner = (Spinner) v.findViewById(R.id.spinner_order_by);
        // The spinner entries come from checkin_order_by, and the position sent to
        // onOrderByClicked indexes that same array.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.checkin_order_by,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderBySpinner.setAdapter(spinnerAdapter);
        orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The array is read again here only to log the chosen label; the callback receives
                // just the position.
                String[] orderBy = getResources().getStringArray(R.array.checkin_order_by);
                Log.d(TAG, "OrderBy: " + orderBy[pos]);
                mCallback.onOrderByClicked(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckedTextView vipBtn = (CheckedTextView) v.findViewById(R.id.tickets_settings_vip_radbtn);
        CheckedTextView waistListBtn = (CheckedTextView) v.findViewById(R.id.tickets_settings_waiting_radbtn);
        vipBtn.setOnClickListener(clickListener);
        waistListBtn.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity, rather than later on the first click.
            mCallback = (TicketSettingsListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TicketSettingsListener");
        }
    }


}

/*
 * Lets the user edit a GuestFilter that arrives in the starting intent: the sort order, VIP and
 * waitlist toggles, and a checkable row for each ticket type. onCreate reads the filter first,
 * then builds the widgets and copies the filter's values into them. Ticket rows write their
 * checked state straight into their TicketFilter objects when tapped. Sort order, VIP and waitlist
 * are read back from the widgets only when Save is pressed, which then opens GuestListActivity
 * with the updated filter.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.GuestFilter;
import com.ixvano.splashon_site.data.model.TicketFilter;
import com.ixvano.splashon_site.view.custom.CheckableLinearLayout;

/**
 * This activity provide all the ticket filter settings
 *
 */
public class TicketSettingsActivity extends BaseActivity{

    // Key of the guest filter extra in the starting intent
    public static final String EXTRA_GUEST_FILTER = "guest_filter";

    private static final String TAG = TicketSettingsActivity.class.getSimpleName();
    private LinearLayout mContainerTickets;

    /**
     * Default filter, kept when the intent carries no guest filter extra.
     */
    private GuestFilter mGuestFilter = new GuestFilter();

    private Spinner mOrderBySpinner;
    private CheckedTextView mVipBtn;
    private CheckedTextView mWaitlistBtn;
    private CheckedTextView mInvitedGuestsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_settings);
        setToolbar();
        // Must run before populateViews and populateTickets so that both read the filter passed
        // in, not the default.
        processIntent(getIntent());

        mOrderBySpinner = (Spinner) findViewById(R.id.spinner_order_by);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.checkin_order_by, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mOrderBySpinner.setAdapter(spinnerAdapter);
        mVipBtn = (CheckedTextView) findViewById(R.id.tickets_settings_vip_radbtn);
        mWaitlistBtn = (CheckedTextView) findViewById(R.id.tickets_settings_waiting_radbtn);
        mInvitedGuestsBtn = (CheckedTextView) findViewById(R.id.tickets_settings_invited_guests);

        // These toggles only flip their own checked state; the VIP and waitlist values are copied
        // into the filter at save time.
        mVipBtn.setOnClickListener(mToggleOnClick);
        mWaitlistBtn.setOnClickListener(mToggleOnClick);
        mInvitedGuestsBtn.setOnClickListener(mToggleOnClick);

        mContainerTickets = (LinearLayout) findViewById(R.id.container_tickets);

        // Both require the views found above and the filter set by processIntent.
        populateViews();
        populateTickets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void processIntent(Intent intent) {
        // Without the extra, the default filter from the field initializer stays in place.
        if (intent != null && intent.hasExtra(EXTRA_GUEST_FILTER)) {
            mGuestFilter = intent.getParcelableExtra(EXTRA_GUEST_FILTER);
        }
    }

    private void populateViews() {
        mVipBtn.setChecked(mGuestFilter.isVip());
        mWaitlistBtn.setChecked(mGuestFilter.isWaitlist());
        // Spinner position 0 stands for FIRST_NAME and any other sort value maps to position 1, so
        // the string array's order has to match this and the inverse mapping used on save.
        mOrderBySpinner.setSelection(mGuestFilter.getSortBy() == GuestFilter.SortBy.FIRST_NAME ? 0 : 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {
            case R.id.action_save:
                // Inverse of the mapping in populateViews: position 0 gives FIRST_NAME and any
                // other position gives LAST_NAME.
                mGuestFilter.setSortBy(mOrderBySpinner.getSelectedItemPosition() == 0 ? GuestFilter.SortBy.FIRST_NAME : GuestFilter.SortBy.LAST_NAME);
                mGuestFilter.setVip(mVipBtn.isChecked());
                mGuestFilter.setWaitlist(mWaitlistBtn.isChecked());
                // Starts a new GuestListActivity carrying the filter under the same extra key,
                // instead of returning a result to the caller.
                Intent intent = new Intent(this, GuestListActivity.class);
                intent.putExtra(EXTRA_GUEST_FILTER, mGuestFilter);
                startActivity(intent);
                break;
        }
        // The save case falls through to the superclass so other menu items keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    private void populateTickets(){
        // Clearing first means a repeated call rebuilds the rows instead of adding duplicates.
        mContainerTickets.removeAllViews();
        // Calls size() on the list, so getTicketFilters must not return null; an empty list leaves
        // the container empty.
        if (mGuestFilter.getTicketFilters().size() > 0){
            for (TicketFilter ticketFilter : mGuestFilter.getTicketFilters()) {
                CheckableLinearLayout listItem = (CheckableLinearLayout) getLayoutInflater().inflate(R.layout.list_item_ticket_filter, mContainerTickets, false);
                TextView tvText1 = (TextView) listItem.findViewById(R.id.text1);
                TextView tvText2 = (TextView) listItem.findViewById(R.id.text2);
                CheckedTextView tvCheck = (CheckedTextView) listItem.findViewById(R.id.check);

                tvText1.setText(ticketFilter.getName());
                // Shows checked-in over total, for example 3 of 10 tickets checked in gives
                // "3/10".
                tvText2.setText(ticketFilter.getCountCheckin() + "/" + ticketFilter.getCount());
                tvCheck.setChecked(ticketFilter.isSelected());

                // The tag lets the click handler find this row's TicketFilter without keeping a
                // separate map.
                listItem.setTag(ticketFilter);
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the row itself and stores its new checked state in the
                        // TicketFilter taken from the tag, so the change is in the filter object
                        // before Save is pressed.
                        if (v instanceof Checkable){
                            ((Checkable) v).toggle();
                            TicketFilter tf = (TicketFilter) v.getTag();
                            tf.setSelected(((Checkable) v).isChecked());
                        }
                    }
                });

                mContainerTickets.addView(listItem);
            }
        }
    }

    /**
     * Shared by the VIP, waitlist and invited-guests views; a view that is not Checkable is
     * ignored.
     */
    private View.OnClickListener mToggleOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof Checkable){
                ((Checkable) v).toggle();
            }
        }
    };

}

/*
 * Shows one event that arrives as Gson JSON in the "event" extra and fills the shared header from
 * it. Three rows (guest list, social photos, guest registration) and the edit menu item each open
 * another screen. Every one of them re-serializes the current event under the same "event" key.
 * When the extra is absent, Gson yields null and the screen finishes. A new intent replaces the
 * event and refreshes the header.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Event;

public class EventActivity extends BaseActivity {

    protected static final String TAG = EventActivity.class.getSimpleName();
    private Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Runs after setContentView because it looks up toolbar views in this layout.
        setToolbar();

        // A missing extra gives a null string, for which Gson returns null, and that leads to the
        // finish below.
        mEvent = getEventExtra(getIntent());

        if(mEvent == null) {
            Log.e(TAG, "No currentEvent. Nothing to see!");
            finish();
            return;
        }

        initailizeViews();

        updateViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so that getIntent below returns the new intent and not the one the screen
        // was started with.
        setIntent(intent);

        mEvent = getEventExtra(getIntent());

        updateViews();
    }

    /**
     * Each listener serializes mEvent at click time, so a click after onNewIntent forwards the
     * replaced event.
     */
    private void initailizeViews() {
        findViewById(R.id.rlList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this.getApplicationContext(), GuestListActivity.class);
                startActivityWithEventExtra(intent);
            }
        });

        findViewById(R.id.rlAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same forwarding as startActivityWithEventExtra, written out inline.
                Intent intent = new Intent(EventActivity.this.getApplicationContext(), SocialPhotosActivity.class);
                Gson gson = new Gson();
                intent.putExtra("event", gson.toJson(mEvent));
                startActivity(intent);
            }
        });
        findViewById(R.id.register_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this.getApplicationContext(), GuestRegisterActivity.class);
                startActivityWithEventExtra(intent);
            }
        });
    }

    private void updateViews() {
        initEventHeader(this, mEvent);
    }

    /**
     * Used by both onCreate and onNewIntent; the result depends only on the intent passed in.
     */
    private Event getEventExtra(Intent intent) {
        Gson gson = new Gson();
        String strObj = intent.getStringExtra("event");
        return gson.fromJson(strObj, Event.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case (R.id.action_edit):
                Intent intent = new Intent(getApplicationContext(), EventAddActivity.class);
                Gson gson = new Gson();
                intent.putExtra("event", gson.toJson(mEvent));
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Uses the same "event" key that getEventExtra reads, so screens built on this pattern can
     * decode the extra the same way.
     */
    private void startActivityWithEventExtra(Intent intent) {
        Gson gson = new Gson();
        intent.putExtra("event", gson.toJson(mEvent));
        startActivity(intent);
    }
}

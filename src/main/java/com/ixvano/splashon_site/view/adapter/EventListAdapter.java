/*
 * Feeds a RecyclerView from a mixed list in which Event entries become event cards and any other
 * EventViewData becomes a load-more footer. getItemViewType returns 0 or 1, which picks the layout
 * in onCreateViewHolder and the cast in onBindViewHolder. Binding formats the start date and time,
 * picks title or venue for each text line and loads the image. A tap sends an analytics event
 * through the hosting EventsListActivity and opens EventActivity with the event serialized to
 * JSON. The context captured when holders are created is shared by the click handler and by the
 * footer colour cycle, which cross-fades a view's background through four colours.
 */
package com.ixvano.splashon_site.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.EventViewData;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.view.activity.EventActivity;
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.viewholder.EventListItemViewHolder;
import com.ixvano.splashon_site.view.viewholder.LoadMoreViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = EventListAdapter.class.getSimpleName();

    /**
     * The caller's list is kept by reference, so the caller must notify the adapter after changing
     * it.
     */
    private ArrayList<EventViewData> mEventsDataset;
    protected ArrayList<Integer> mLoadMoreBackgroundTranslations;

    private Context mContext;
    private Handler mLoadMoreHandler = new Handler();
    private Runnable mLoadMoreRunnable;


    public EventListAdapter(ArrayList<EventViewData> events){
        mEventsDataset= events;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Captured here because the click handler and colorChanger need a Context, and holders are
        // always created before they are bound.
        mContext = parent.getContext();

        switch (viewType) {
            // Type 0 is an event card; every other type, in practice 1, gets the footer layout.
            case 0:
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_event, parent, false);

                vh = new EventListItemViewHolder(v);
                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.refreshable_list_footer, parent, false);
                vh = new LoadMoreViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the casts in onBindViewHolder: a non-Event entry at an Event position
        // would fail the cast to EventListItemViewHolder.
        return mEventsDataset.get(position) instanceof Event ? 0 : 1;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final EventViewData eventViewData = mEventsDataset.get(position);

        if (eventViewData instanceof Event){

            final Event event = (Event) eventViewData;
            final EventListItemViewHolder holder = (EventListItemViewHolder)viewHolder;

            // formatting the event start date and time
            String startingDateTime = event.startingDate;
            SimpleDateFormat startingDateTimeFormat = DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT;
            // The time and the weekday date are both parsed from the same raw string with the same
            // year-first 24-hour format.
            String startingTime = DateTime.getTime(startingDateTime, startingDateTimeFormat);

            String startingDate = DateTime.convertDateTime(startingDateTime, startingDateTimeFormat, DateTime.DATE_WEEKDAY_MONTH_DAY);

            String title = event.title != null ? event.title.trim() : "";

            // in case the event doesn't have a date yet
            if (startingDateTime.contains("0000-00-00")){
                startingTime = "";
                startingDate = "TBD";
            }

            holder.startTimeText.setText(startingTime);
            holder.startDateText.setText(startingDate);
            // A title that is null or only whitespace trims to "", so the venue name moves into
            // the title slot and the venue line below is left blank.
            holder.titleText.setText (TextUtils.isEmpty(title) ? event.venueName : title);
            holder.venueNameText.setText(TextUtils.isEmpty(title) ? "" : event.venueName);
            // With city "Austin" and state "TX" this shows "Austin, TX"; with a null or empty city
            // it shows just "TX".
            holder.cityStateText.setText((event.city != null ? event.city : "") + (TextUtils.isEmpty(event.city) ? event.state : ", " + event.state));

            ImageLoader.getInstance().displayImage(event.imageUrl, holder.background, BaseApplication.getImageLoaderDefaultOptions(R.drawable.event_image_place_holder));
            holder.mainContainer.setOnClickListener ( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure in the analytics block is printed and swallowed, so the screen
                    // still opens. This covers a missing package info, a JSON error or a context
                    // that is not an EventsListActivity.
                    try{
                        String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                        HashMap<String, String> auth = Authentication.getUserAuthParams(mContext.getApplicationContext());
                        JSONObject props = new JSONObject();
                        props.put("event_name",event.title);
                        props.put("event_id",event.id);
                        props.put("user_id", auth.get("user_id"));
                        ((EventsListActivity) mContext).mMixpanel.track("Event-Clicked", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent eventIntent = new Intent(mContext,EventActivity.class);
                    Gson gson = new Gson();
                    // The event goes across as a Gson JSON string under the key "event", so the
                    // receiving activity has to parse it back into the same model.
                    eventIntent.putExtra("event", gson.toJson(event));
                    mContext.startActivity(eventIntent);
                }
            });

            // The survey-completed label is always hidden in this list.
            holder.surveyCompletedText.setVisibility(View.INVISIBLE);

        } else {
            // footer view
            LoadMoreViewHolder holder = (LoadMoreViewHolder)viewHolder;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mEventsDataset.size();
    }

    private void satrtFooterAnimation(View view){
        mLoadMoreBackgroundTranslations = new ArrayList<Integer>();
        mLoadMoreBackgroundTranslations.add(R.color.footer_load_more_blue);
        mLoadMoreBackgroundTranslations.add(R.color.footer_load_more_green);
        mLoadMoreBackgroundTranslations.add(R.color.footer_load_more_red);
        mLoadMoreBackgroundTranslations.add(R.color.footer_load_more_purple);
        // Starts the cycle with a one-second fade from the first colour to the second.
        colorChanger(1000, mLoadMoreBackgroundTranslations.get(0), mLoadMoreBackgroundTranslations.get(1), view);

    }

    /**
     * Fades the view's background from one colour resource to the other and then posts the next
     * step after the same duration. Because each step posts another, the cycle keeps running, and
     * mLoadMoreRunnable holds only the most recently posted step.
     */
    private void colorChanger(final int durationMillis, final Integer startColorId, final Integer endColorId, final View view){
        final Resources res = mContext.getResources();
        TransitionDrawable transition = new TransitionDrawable(new ColorDrawable[] {
                new ColorDrawable(res.getColor(startColorId)),
                new ColorDrawable(res.getColor(endColorId))
        });
        transition.setCrossFadeEnabled(true);
        view.setBackground(transition);
        transition.startTransition(durationMillis);
        mLoadMoreRunnable = new Runnable() {
            @Override
            public void run() {
                // Finds the colour just faded to and moves on to the next one, wrapping at the
                // end: blue to green ends at index 1, so green to red follows; purple is at index
                // 3, 3 + 1 is not below 4, so the fade goes from purple back to blue.
                int index = mLoadMoreBackgroundTranslations.indexOf(endColorId);
                if (index + 1 < mLoadMoreBackgroundTranslations.size()){
                    colorChanger(durationMillis, mLoadMoreBackgroundTranslations.get(index), mLoadMoreBackgroundTranslations.get(index + 1), view);
                } else {
                    colorChanger(durationMillis, mLoadMoreBackgroundTranslations.get(index), mLoadMoreBackgroundTranslations.get(0), view);
                }
            }
        };
        mLoadMoreHandler.postDelayed(mLoadMoreRunnable, durationMillis);
    }

}

/*
 * Holds the views of one event row. They are looked up once in the constructor, so binding code
 * can set them directly through the public fields.
 */
package com.ixvano.splashon_site.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.splashon_site.R;

public class EventListItemViewHolder extends RecyclerView.ViewHolder {

    public View mainContainer;
    public ImageView background;
    public TextView surveyCompletedText;
    public TextView startDateText;
    public TextView startTimeText;
    public TextView titleText;
    public TextView venueNameText;
    public TextView cityStateText;

    public EventListItemViewHolder(View v) {
        super(v);
        // mainContainer is the row view itself, not a child found by id. Each cast below fails
        // with ClassCastException if the layout uses another widget type for that id.
        this.mainContainer = v;
        this.background = (ImageView) v.findViewById(R.id.event_image);
        this.surveyCompletedText = (TextView) v.findViewById(R.id.survey_completed);
        this.startDateText = (TextView) v.findViewById(R.id.event_start_date);
        this.startTimeText = (TextView) v.findViewById(R.id.event_start_time);
        this.titleText = (TextView) v.findViewById(R.id.event_title);
        this.venueNameText = (TextView) v.findViewById(R.id.event_venue_name);
        this.cityStateText = (TextView) v.findViewById(R.id.event_city_state);
    }
}

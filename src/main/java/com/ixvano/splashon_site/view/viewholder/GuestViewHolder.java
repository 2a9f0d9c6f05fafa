/*
 * Caches the views of one guest check-in row, so an adapter can bind the name, ticket, time and
 * the edit, check-in, favourite and indicator icons without repeated lookups.
 */
package com.ixvano.splashon_site.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvano.splashon_site.R;

public class GuestViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout containerLeft;
    public LinearLayout containerRoot;
    public ImageView ivEdit;
    public ImageView ivCheckin;
    public ImageView ivFavorite;
    public ImageView ivCheckinIndicator;

    public TextView tvTime;
    public TextView tvName;
    public TextView tvTicketName;

    public GuestViewHolder(View itemView) {
        super(itemView);

        // Both containers are cast to LinearLayout, so the row layout must use LinearLayout for
        // these ids. A missing id leaves the field null instead of failing here.
        containerLeft = (LinearLayout) itemView.findViewById(R.id.check_in_container);
        containerRoot = (LinearLayout) itemView.findViewById(R.id.checkin_guest_container);
        ivEdit = (ImageView) itemView.findViewById(R.id.edit_guest_btn);
        ivCheckin = (ImageView) itemView.findViewById(R.id.check_in_btn);

        tvName = (TextView) itemView.findViewById(R.id.checkin_item_name);
        tvTicketName = (TextView) itemView.findViewById(R.id.checkin_ticket_name);
        tvTime = (TextView) itemView.findViewById(R.id.checkin_time);

        // The favourite and indicator icons are looked up separately from the edit and check-in
        // buttons, and the same cast rule applies.
        ivFavorite = (ImageView) itemView.findViewById(R.id.checkin_favourite_img);
        ivCheckinIndicator = (ImageView) itemView.findViewById(R.id.checkin_indicator);
    }
}

/*
 * Wraps a row that has no child views to look up; mainContainer is simply the item view itself.
 */
package com.ixvano.splashon_site.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public View mainContainer;

    public LoadMoreViewHolder(View v) {
        super(v);
        this.mainContainer = v;
    }
}

/*
 * Adapter over a list of Post items whose row view is the root of the horizontal photographer
 * layout, cast to a RecyclerView. The holder exposes that root as mParent, and the Context passed
 * to the constructor is stored alongside the list. updatePictures swaps in a new list and redraws
 * everything; getItemCount follows whatever list is current.
 */
package com.ixvano.splashon_site.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Post;

import java.util.List;

public class PhotographersHorizontalAdapter extends RecyclerView.Adapter<PhotographersHorizontalAdapter.ViewHolder> {

    private static final String TAG = PhotographersHorizontalAdapter.class.getSimpleName();

    private List<Post> mPosts;
    /**
     * Context given by the caller at construction time, kept for the adapter's lifetime.
     */
    private Context mContex;

    public PhotographersHorizontalAdapter(List<Post> posts, Context cxt) {
        mPosts = posts;
        mContex = cxt;
    }

    /**
     * Replaces the list reference and rebinds all rows; the new list must not be null.
     */
    public void updatePictures(List<Post> post) {
        mPosts = post;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // the item view itself is a RecyclerView
        public RecyclerView mParent;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view has to be a RecyclerView, otherwise this cast throws
            // ClassCastException when a holder is created.
            mParent = (RecyclerView) itemView;
        }


    }


    @Override
    public void onBindViewHolder(PhotographersHorizontalAdapter.ViewHolder holder, int position) {
        Post post = mPosts.get(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PhotographersHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photographer_photos_horizontal_layout, parent, false);

        return new PhotographersHorizontalAdapter.ViewHolder(v);
    }


}

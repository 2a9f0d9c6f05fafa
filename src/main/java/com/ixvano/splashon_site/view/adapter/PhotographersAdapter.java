/*
 * Shows one image per Picture in a RecyclerView. Each row is inflated from the horizontal
 * photographer layout, and the picture's URL is loaded into its ImageView through the shared
 * Universal Image Loader instance using the application's default options. updatePictures swaps in
 * a new list and redraws every row.
 */
package com.ixvano.splashon_site.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Picture;

import java.util.List;

public class PhotographersAdapter extends RecyclerView.Adapter<PhotographersAdapter.ViewHolder> {

    private static final String TAG = PhotographersAdapter.class.getSimpleName();

    private List<Picture> mPosts;

    public PhotographersAdapter(List<Picture> posts) {
        mPosts = posts;
    }

    /**
     * Replaces the list reference rather than merging into it, and notifyDataSetChanged rebinds
     * every visible row.
     */
    public void updatePictures(List<Picture> post) {
        mPosts = post;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list passed in must not be null, since its size is read directly.
        return mPosts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // each data item is just an image in this case
        public ImageView mPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only needs to start the image load.
            mPhoto = (ImageView) itemView.findViewById(R.id.photo_img_grid);
        }


    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picture picture = mPosts.get(position);
        // Loads each image asynchronously with the app-wide default display options.
        ImageLoader.getInstance().displayImage(picture.imageUrl, holder.mPhoto, BaseApplication.getImageLoaderDefaultOptions());
    }// Create new views (invoked by the layout manager)

    @Override
    public PhotographersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photographer_photos_horizontal_layout, parent, false);

        return new PhotographersAdapter.ViewHolder(v);
    }


}

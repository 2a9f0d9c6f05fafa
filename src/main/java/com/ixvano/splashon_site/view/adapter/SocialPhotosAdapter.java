/*
 * Shows a list of social photos, one Picture per row inflated from social_photos_item. Each image
 * is loaded from the picture's URL into the row's ImageView through the shared Universal Image
 * Loader with the application's default options. updatePictures replaces the backing list and
 * triggers a full rebind, so the row count always follows the current list.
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

public class SocialPhotosAdapter  extends RecyclerView.Adapter<SocialPhotosAdapter.ViewHolder> {

    public static final String TAG = SocialPhotosAdapter.class.getSimpleName();
    private List<Picture> mPicturesList;

    public SocialPhotosAdapter(List<Picture> pictures) {
        mPicturesList = pictures;
    }

    @Override
    public int getItemCount() {
        // The current list must not be null, since its size is read without a check.
        return mPicturesList.size();
    }

    /**
     * Swaps the list reference and redraws every row; there is no diff between the old and new
     * lists.
     */
    public void updatePictures(List<Picture> pictures) {
        mPicturesList = pictures;
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        // each data item is just an image in this case
        public ImageView mPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ImageView is found once when the holder is created and reused each time the
            // holder is rebound.
            mPhoto = (ImageView) itemView.findViewById(R.id.photo_img);
        }


    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picture picture = mPicturesList.get(position);
        // Starts an asynchronous load into the recycled ImageView for whichever picture is now at
        // this position.
        ImageLoader.getInstance().displayImage(picture.imageUrl, holder.mPhoto, BaseApplication.getImageLoaderDefaultOptions());
    }// Create new views (invoked by the layout manager)

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_photos_item, parent, false);

        return new ViewHolder(v);
    }
}

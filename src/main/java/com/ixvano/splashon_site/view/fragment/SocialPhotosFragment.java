/*
 * Shows a vertical list of pictures and reports drag and idle scroll states to the host activity.
 * onCreateView builds the adapter over mPicturesList and attaches the scroll listener. updateData
 * later replaces the list and pushes it into that adapter, so it must run after onCreateView.
 * onAttach takes the OnFragmentAction callback from the host activity.
 */
package com.ixvano.splashon_site.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Picture;
import com.ixvano.splashon_site.view.adapter.SocialPhotosAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialPhotosFragment extends Fragment {

    private static final String TAG = SocialPhotosFragment.class.getSimpleName();


    /**
     * Starts empty, so the adapter created in onCreateView has a list before any updateData call.
     */
    private List<Picture> mPicturesList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SocialPhotosAdapter mAdapter;
    private Context mContext;
    private OnFragmentAction mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root =  inflater.inflate(R.layout.fragment_social_photos, container, false);
        mContext = container.getContext();
        mRecyclerView = (RecyclerView)root.findViewById(R.id.photos_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new SocialPhotosAdapter(mPicturesList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(scrollListener);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only logged, leaving mCallback null.
            mCallback = (OnFragmentAction) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity " + activity + " must implement OnFragmentAction interface!");
            e.printStackTrace();
        }
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // SETTLING is ignored, so after a fling the host keeps seeing scrolling=true until the
            // list comes to rest and IDLE arrives.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mCallback.onScroll(true);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mCallback.onScroll(false);
            }
        }
    };


    /**
     * Replaces both the stored list and the adapter's data; mAdapter exists only once onCreateView
     * has run.
     */
    public void updateData(List<Picture> pictures) {
        mPicturesList = pictures;
        mAdapter.updatePictures(pictures);
    }

    /**
     * The host activity implements this. onScroll(true) is sent when the user starts dragging the
     * list, and onScroll(false) when it stops.
     */
    public interface OnFragmentAction {
        void onItemClick(int position);

        void onScroll(boolean scrolling);
    }

}

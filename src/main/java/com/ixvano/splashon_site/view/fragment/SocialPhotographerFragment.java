/*
 * Shows the posts handed in through updatePosts in a RecyclerView, and picks the layout when the
 * fragment starts. onCreateView inflates the layout with a plain vertical list. Each onStart calls
 * initViews, which rebuilds the list from mPostsList: several posts become a vertical list of
 * photographers, and a single post becomes a three-column grid of that post's pictures. onAttach
 * casts the host activity to SocialPhotosFragment.OnFragmentAction.
 */
package com.ixvano.splashon_site.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Post;
import com.ixvano.splashon_site.view.adapter.PhotographersAdapter;
import com.ixvano.splashon_site.view.adapter.PhotographersHorizontalAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialPhotographerFragment extends Fragment {
    private static final String TAG = SocialPhotosFragment.class.getSimpleName();

    private List<Post> mPostsList;
    private RecyclerView mRecyclerView;
    private PhotographersAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private Context mContext;
    private View mRootView;
    /**
     * Created once per fragment, so the same instance can be removed and added again on every
     * onStart; the argument is the spacing in pixels.
     */
    private final HorizontalItemDecorator mItemDecorator = new HorizontalItemDecorator(3);

    private SocialPhotosFragment.OnFragmentAction mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_social_planners, container, false);
        mContext = container.getContext();
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.planners_list);
        LinearLayoutManager lMan = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(lMan);
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is only logged, so mCallback stays null for hosts that do not
            // implement the interface.
            mCallback = (SocialPhotosFragment.OnFragmentAction) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity " + activity + " must implement OnFragmentAction interface!");
            e.printStackTrace();
        }
    }

    private void hideAddMorePlannersImg() {
        ImageView img = (ImageView) mRootView.findViewById(R.id.add_more_planners_btn);
        img.setVisibility(View.GONE);
    }

    /**
     * Only stores the reference, and nothing is redrawn until the next onStart. It must be called
     * before onStart, because initViews reads mPostsList without a null check.
     */
    public void updatePosts(List<Post> posts) {
        mPostsList = posts;
    }

    private void initViews() {

        // Any post at all hides the add-more image. With an empty list the image stays visible and
        // the list keeps the layout manager set in onCreateView.
        if(!mPostsList.isEmpty()) {
            hideAddMorePlannersImg();
        }

        // Example: 4 posts take this branch and show one row per post, while exactly 1 post takes
        // the next branch and shows its pictures in a grid.
        if (mPostsList.size() > 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(new PhotographersHorizontalAdapter(mPostsList, mContext));
        } else if (mPostsList.size() > 0) {
            mGridLayoutManager = new GridLayoutManager(mContext, 3);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mAdapter = new PhotographersAdapter(new ArrayList<>());
            mRecyclerView.setAdapter(mAdapter);

            // Gives each grid cell 3 px of spacing, once: onStart runs again after every stop.
            mRecyclerView.removeItemDecoration(mItemDecorator);
            mRecyclerView.addItemDecoration(mItemDecorator);
            mRecyclerView.setBackground(mContext.getResources().getDrawable(R.drawable.background_photo_timeline));

            // The grid adapter is created over an empty list and only here receives the first
            // post's pictures.
            mAdapter.updatePictures(mPostsList.get(0).pictures);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }


    public class HorizontalItemDecorator extends RecyclerView.ItemDecoration {

        private int mSpace;

        public HorizontalItemDecorator(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = mSpace;
            outRect.bottom = mSpace;
            outRect.left = mSpace;
            if (parent.getChildPosition(view) == parent.getChildCount() - 1) {
                outRect.right = mSpace;
            }
        }
    }


}

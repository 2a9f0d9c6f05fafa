/*
 * Shows an event passed as a JSON "event" extra, with its social photos listed in
 * SocialPhotosFragment. onCreate parses the event, fills the header views and sends one Volley
 * request for the event's pictures grouped by post. The success listener collects each post's
 * pictures into mPicturesList, hands them to the fragment and updates the photo count button. The
 * camera icon starts a MultyPhotoShoot whose activity results are forwarded through
 * onActivityResult, and scroll callbacks from the fragment hide the bottom menu while the list
 * moves.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Picture;
import com.ixvano.splashon_site.data.model.Post;
import com.ixvano.splashon_site.data.model.ServerResponse.GetPictureResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.utils.MultyPhotoShoot;
import com.ixvano.splashon_site.view.fragment.SocialPhotosFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialPhotosActivity extends BaseActivity implements SocialPhotosFragment.OnFragmentAction {
	
	private static final String TAG = SocialPhotosActivity.class.getSimpleName();
	private Event mEvent;
	/**
	 * Posts from the server, and every picture across them in post order.
	 */
	private List<Post> mPostsList = new ArrayList<Post>();
	private List<Picture> mPicturesList = new ArrayList<Picture>();

	private TextView mPhotosBtn;
	private SocialPhotosFragment mPhotosFragment;
	private View mBottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_social_photos);
		setToolbar();

		Gson gson = new Gson();
		String strObj = getIntent().getStringExtra("event");
		// The event arrives serialized by Gson and is parsed back the same way; the header views
		// read its fields directly.
		mEvent = gson.fromJson(strObj, Event.class);

		initializeViews();

		downloadData();
	}

	private void initializeViews() {
		mPhotosFragment = new SocialPhotosFragment();
		// The photos fragment is added right away and reused when switching back to the photos
		// view.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mPhotosFragment).commit();
		mBottomMenu = findViewById(R.id.timeline_menu);
		mPhotosBtn = (TextView) findViewById(R.id.photos_btn);
		ImageView eventImage = (ImageView) findViewById(R.id.event_image);
		TextView eventStartDate = (TextView) findViewById(R.id.event_start_date);
		TextView eventStarTime = (TextView) findViewById(R.id.event_start_time);
		TextView eventTitle = (TextView) findViewById(R.id.event_title);

		TextView eventVenue = (TextView) findViewById(R.id.event_venue_name);
		TextView eventCity = (TextView) findViewById(R.id.event_city_state);

		ImageView capturePhotosImageView = (ImageView) findViewById(R.id.camera_img);

		ImageLoader.getInstance().displayImage(mEvent.imageUrl, eventImage,
				BaseApplication.getImageLoaderDefaultOptions());
		eventStartDate.setText(mEvent.startingDate);
		eventStarTime.setText(mEvent.startingDate);
		eventTitle.setText(mEvent.title);

		eventVenue.setText(mEvent.venueName);
		eventCity.setText(mEvent.state);

		mPhotosBtn.setOnClickListener(clickListener);
		capturePhotosImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap creates a new MultyPhotoShoot that replaces the previous one, so
				// onActivityResult forwards results to the latest shoot.
				mMultiPhotoShoot = new MultyPhotoShoot(SocialPhotosActivity.this, mOnPhotosShootedListener);
			}
		});
	}

	protected MultyPhotoShoot mMultiPhotoShoot;
	protected MultyPhotoShoot.OnImagesProcessListener mOnPhotosShootedListener = new MultyPhotoShoot.OnImagesProcessListener() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(ArrayList<Bitmap> images) {

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		// The share item is consumed here; any other item is passed to the base class.
		switch (item.getItemId()) {
		case R.id.action_share:
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	public enum ShowView {
		PHOTOS, PHOTOGRAPHERS,
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// There is no photo shoot before the first camera tap, nor after the screen was recreated.
		if (mMultiPhotoShoot != null) {
			mMultiPhotoShoot.getOnActivityResult().activityResult(requestCode, resultCode, data);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.photos_btn:
				// Choosing the view already shown does nothing, so the fragment is not replaced
				// again.
				if (mShowView != ShowView.PHOTOS) {
					switchActiveView(ShowView.PHOTOS);
				}
				break;

			default:
				break;
			}
		}
	};

	private ShowView mShowView = ShowView.PHOTOS;

	/**
	 * Uses the singular label for 0 or 1 and the plural above that: 1 gives "1 Photo" and 5 gives
	 * "5 Photos". The only caller runs it after at least one picture has arrived.
	 */
	private void updateButtonsText() {
		int photosAllCount = mPicturesList.size();
		int photographersCount = mPostsList.size();
		String photosCountStr = "";
		String photographersCountStr = "";
		if (photosAllCount > 1) {
			photosCountStr = photosAllCount + " Photos";
		} else {
			photosCountStr = photosAllCount + " Photo";
		}

		if (photographersCount > 1) {
			photographersCountStr = photographersCount + " Photographers";
		} else {
			photographersCountStr = photographersCount + " Photographer";
		}
		mPhotosBtn.setText(photosCountStr);
	}

	/**
	 * mShowView is set after the commit, so the click handler's check compares against the view
	 * now shown.
	 */
	private void switchActiveView(ShowView showView) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (showView == ShowView.PHOTOS) {
			mPhotosBtn.setBackgroundColor(Color.WHITE);
			transaction.replace(R.id.fragment_container, mPhotosFragment);
		}
		
		transaction.commit();
		mShowView = showView;
		

	}
	
	private void hideTutorialImage(){
		findViewById(R.id.social_photos_tutorial_img).setVisibility(View.GONE);
	}

	private void downloadData() {
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();

		Map<String, String> params = new HashMap<String, String>();
		// Asks for this event's pictures posted since a fixed time, grouped by post.
		params.put("event_id", mEvent.id);
		params.put("since", "2013-09-16 18:50:00");
		params.put("group", "post");

		Type type = new TypeToken<ServerResponse<GetPictureResponse>>() {
		}.getType();
		GsonRequest<ServerResponse<GetPictureResponse>> picturesRequest = new GsonRequest<ServerResponse<GetPictureResponse>>(getApplicationContext(),
				Urls.Url.GET_PICTURES, type, params, createMyReqSuccessListener(), createMyReqErrorListener());

		queue.add(picturesRequest);
	}

	protected Response.Listener<ServerResponse<GetPictureResponse>> createMyReqSuccessListener() {
		return new Response.Listener<ServerResponse<GetPictureResponse>>() {
			@Override
			public void onResponse(ServerResponse<GetPictureResponse> serverResponse) {

				// Only a "success" status is read. The posts replace mPostsList, while their
				// pictures are appended to mPicturesList; when no post has pictures, the tutorial
				// image stays and the fragment is not updated.
				if (serverResponse.responseStatus.equalsIgnoreCase("success")) {
					mPostsList = serverResponse.data.posts;

					for (Post post : mPostsList) {
						mPicturesList.addAll(post.pictures);
					}
					if (mPicturesList.size() > 0) {
						hideTutorialImage();
						mPhotosFragment.updateData(mPicturesList);
						updateButtonsText();
					}

				}

			}
		};
	}

	protected Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error is logged and shown as a toast; the lists and views stay as they were.
				Log.v(TAG, "error: " + error.getLocalizedMessage());
				Toast.makeText(SocialPhotosActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public void onScroll(boolean scrolling) {
		if (scrolling) {
			mBottomMenu.setVisibility(View.INVISIBLE);
		} else {
			mBottomMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(int position) {
		
	}

}

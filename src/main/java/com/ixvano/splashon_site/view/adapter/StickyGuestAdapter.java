/*
 * Backs a RecyclerView of event guests with alphabetical sticky headers, a filter and
 * swipe-to-open rows. The full guest set lives in mGuestListOrig. applyFilter copies the matching
 * guests into mGuestList, sorts them and refreshes, and every adapter callback reads mGuestList by
 * position. Each bound row gets a touch listener from handleSwiping that slides its root view
 * right to reveal a left panel. translateView animates that slide and reports open or closed to
 * mRowSwipeCallback, which tracks the open row so a rebind can restore it and opening another row
 * closes the old one. Clicks on the VIP, check-in and edit controls update the guest and then go
 * to the OnGuestItemClick callback.
 */
package com.ixvano.splashon_site.view.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.GuestFilter;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.view.viewholder.GuestViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickyGuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	/**
	 * Filtered and sorted guests shown by the list; positions in every adapter method index into
	 * this list.
	 */
	private List<Guest> mGuestList = new ArrayList<Guest>();
	/**
	 * Unfiltered guests; applyFilter always starts from this list, so a relaxed filter brings
	 * guests back without reloading.
	 */
	private List<Guest> mGuestListOrig = new ArrayList<Guest>();
	private Context mContext;
	private OnGuestItemClick mCallback;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private GuestFilter mFilter = new GuestFilter();
	/**
	 * Guest whose row is currently slid open, matched by id on rebind so a recycled view shows it
	 * open again; null when no row is open.
	 */
	private Guest mGuestForOpenedRow;
	/**
	 * Root view of the open row, used to slide it shut when another guest's row opens.
	 */
	private View mLastOpenedRowRootView;

	/**
	 * The filter is assigned before setGuests and applyFilter run, since applyFilter reads it; the
	 * first list shown is already filtered and sorted.
	 */
	public StickyGuestAdapter(Context ctx,  ArrayList<Guest> data, GuestFilter filter, StickyGuestAdapter.OnGuestItemClick callback, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
		mContext = ctx;
		setHasStableIds(true);
		mCallback = callback;
		mFilter = filter;
		mRecyclerView = recyclerView;
		mSwipeRefreshLayout = swipeRefreshLayout;
		setGuests(data);
		applyFilter();
	}

	/**
	 * Only stores the filter; callers must call applyFilter to see the change.
	 */
	public void setFilter(GuestFilter filter) {
		this.mFilter = filter;
	}
	
	/**
	 * Appends to both lists without filtering or notifying, so the shown list may hold
	 * non-matching guests until applyFilter runs.
	 */
	public void addGuests(ArrayList<Guest> data) {
		mGuestList.addAll(data);
		mGuestListOrig.addAll(data);
	}
	
	/**
	 * Replaces both lists; like addGuests it does not refresh the view.
	 */
	public void setGuests(ArrayList<Guest> data) {
		mGuestList.clear();
		mGuestListOrig.clear();
		addGuests(data);
	}

	/**
	 * Keeps a guest only if it passes every active test; an empty search and an empty ticket
	 * selection switch those tests off.
	 */
	public void applyFilter() {
		List<String> selectedTicketNames = mFilter.getSlectedTicketNames();
		ArrayList<Guest> tmpGuest = new ArrayList<Guest>();

		for (Guest guest : mGuestListOrig) {
			if (mFilter.isVip() && !guest.getGuestDetails().isVip())
				continue;

			if (mFilter.isWaitlist() && !guest.getGuestDetails().isInWaitlist())
				continue;

			// Case-insensitive substring match, e.g. search "ann" keeps "Joanna"; a guest with a
			// null name is kept whatever the search.
			if (!TextUtils.isEmpty(mFilter.getSearch()) && guest.getGuestDetails().getName() != null && !guest.getGuestDetails().getName().toLowerCase().contains(mFilter.getSearch().toLowerCase()))
				continue;

			if (selectedTicketNames.size() > 0 && !selectedTicketNames.contains(guest.getGuestDetails().getTicketType()))
				continue;

			tmpGuest.add(guest);
		}

		mGuestList.clear();
		mGuestList.addAll(tmpGuest);
		tmpGuest.clear();

		// Sorted by the filter's sort key, which getHeaderId and onBindHeaderViewHolder also read
		// to choose first or last name.
		Collections.sort(mGuestList, new GuestFilter.GuestComparator(mFilter.getSortBy()));

		notifyDataSetChanged();
	}

	/**
	 * Header id is the uppercase first letter of the sort name as its char code, e.g. last name
	 * "smith" gives 'S', which is 83; consecutive rows sharing an id share a header. Out-of-range
	 * positions or an empty full name return -1.
	 */
	@Override
	public long getHeaderId(int position) {
		if(mGuestList.size() > position && mGuestList.get(position).getGuestDetails() != null && !TextUtils.isEmpty(mGuestList.get(position).getGuestDetails().getName())) {
			if(mFilter.getSortBy() == GuestFilter.SortBy.LAST_NAME)
				return mGuestList.get(position).getGuestDetails().getNameLast().toUpperCase().charAt(0);
			else
				return mGuestList.get(position).getGuestDetails().getNameFirst().toUpperCase().charAt(0);
		}
		return -1;
	}

	/**
	 * Shows the same letter getHeaderId computes for this position.
	 */
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder == null) return;
		TextView header = (TextView) holder.itemView;
		if(mFilter.getSortBy() == GuestFilter.SortBy.LAST_NAME)
			header.setText(String.valueOf(mGuestList.get(position).getGuestDetails().getNameLast().toUpperCase().charAt(0)));
		else
			header.setText(String.valueOf(mGuestList.get(position).getGuestDetails().getNameFirst().toUpperCase().charAt(0)));
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_list_header, parent, false);
		// Anonymous subclass because RecyclerView.ViewHolder is abstract; the header needs no
		// extra fields.
		return new RecyclerView.ViewHolder(v) {};
	}

	@Override
	public int getItemCount() {
		return mGuestList.size();
	}

	/**
	 * Uses the position as the id, so an id follows the slot in mGuestList rather than the guest.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
		final Guest guest = mGuestList.get(position);
		final GuestViewHolder guestHolder = (GuestViewHolder) holder1;
		guestHolder.tvName.setText(guest.getGuestDetails().getName());
		
		// The touch listener is attached again on every bind so it captures this row's guest.
		handleSwiping(guestHolder.containerRoot, guestHolder.containerLeft, mRecyclerView, mSwipeRefreshLayout, guest, mRowSwipeCallback);
		
		// Restores the open state on a recycled view: the root is shifted by the left panel's
		// width, where translateView leaves an open row.
		if(mGuestForOpenedRow != null && mGuestForOpenedRow.getId().equalsIgnoreCase(guest.getId())) {
			guestHolder.containerRoot.setTranslationX(guestHolder.containerLeft.getWidth());
			mLastOpenedRowRootView = guestHolder.containerRoot;
		} else {
			guestHolder.containerRoot.setTranslationX(0);
		}

		highlightGuestVip(guest, guestHolder.ivFavorite);
		guestHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the VIP flag on the guest object itself and swaps the icon directly,
				// then reports the click to the callback.
				GuestDetails guestDetails = guest.getGuestDetails();
				if(guestDetails == null) return;
				boolean vip = guestDetails.isVip();
				if(vip) {
					guestHolder.ivFavorite.setImageResource(R.drawable.ic_vip_default);
					guestDetails.setIsVip(false);
				} else {
					guestHolder.ivFavorite.setImageResource(R.drawable.ic_vip_active);
					guestDetails.setIsVip(true);
				}
				mCallback.onGuestItemClicked(v ,position, guest);				
			}
		});

		boolean isGuestChecked = guest.getGuestDetails().isCheckedIn();
		highlightGuestChecked(isGuestChecked, guest, guestHolder);
		
		guestHolder.ivCheckin.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Looks the guest up again by the position captured at bind time.
				Guest guest = mGuestList.get(position);
				boolean isCheckedIn = guest.getGuestDetails().isCheckedIn();
				if(isCheckedIn) {
					isCheckedIn = false;
					guest.markCheck(isCheckedIn);
					highlightGuestChecked(isCheckedIn, guest, guestHolder);
					// After check-out the VIP icon becomes visible again, so its image is
					// refreshed to match the flag.
					highlightGuestVip(guest, guestHolder.ivFavorite);
				} else {
					isCheckedIn = true;
					guest.markCheck(isCheckedIn);
					highlightGuestChecked(isCheckedIn, guest, guestHolder);
				}

				// Reset layout
				translateView(guestHolder.containerRoot, 0, guestHolder.containerRoot.getTranslationX(), guest, mRowSwipeCallback);
				mCallback.onGuestItemClicked(v, position, guest);
			}
		});

		String ticketName = guest.getGuestDetails().getTicketType();
		if(!TextUtils.isEmpty(ticketName)) {
			guestHolder.tvTicketName.setVisibility(View.VISIBLE);
			guestHolder.tvTicketName.setText(ticketName);
		} else {
			guestHolder.tvTicketName.setVisibility(View.GONE);
		}

		guestHolder.ivEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset layout
				translateView(guestHolder.containerRoot, 0, guestHolder.containerRoot.getTranslationX(), guest, mRowSwipeCallback);
				mCallback.onGuestItemClicked(v, position, guest);
			}
		});

		// Tapping the row toggles it: an open row (translation above zero) slides shut, a closed
		// one slides open by the left panel's width.
		guestHolder.containerRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final float oldTranslation = guestHolder.containerRoot.getTranslationX();
				if(oldTranslation > 0) {
					translateView(guestHolder.containerRoot, 0, oldTranslation, guest, mRowSwipeCallback);
				} else {
					translateView(guestHolder.containerRoot, guestHolder.containerLeft.getWidth(), oldTranslation, guest, mRowSwipeCallback);
				}
			}
		});
	}

	private void highlightGuestVip(Guest guest, ImageView favorite) {
		boolean isVip = guest.getGuestDetails().isVip();
		if(isVip) 
			favorite.setImageResource(R.drawable.ic_vip_active);
		else
			favorite.setImageResource(R.drawable.ic_vip_default);
	}

	/**
	 * Checked-in guests get a check-out button, struck-through name and ticket, a hidden VIP icon
	 * and a visible indicator; the other branch resets each of these so a recycled view keeps no
	 * stale styling.
	 */
	private void highlightGuestChecked(boolean isChecked, Guest guest,
			GuestViewHolder guestHolder) {

		if(!isChecked) {
			guestHolder.ivCheckin.setImageResource(R.drawable.btn_checkin);
			// Clearing the bit with & ~flag leaves the other paint flags intact.
			guestHolder.tvName.setPaintFlags(guestHolder.tvName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			guestHolder.tvTicketName.setPaintFlags(guestHolder.tvTicketName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			guestHolder.ivFavorite.setVisibility(View.VISIBLE);
			guestHolder.ivCheckinIndicator.setVisibility(View.GONE);
		} else {
			guestHolder.ivCheckin.setImageResource(R.drawable.btn_checkout);
			guestHolder.tvName.setPaintFlags(guestHolder.tvName.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			guestHolder.tvTicketName.setPaintFlags(guestHolder.tvTicketName.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			guestHolder.ivFavorite.setVisibility(View.GONE);
			guestHolder.ivCheckinIndicator.setVisibility(View.VISIBLE);
		}
		
		String checkinDate = guest.getGuestDetails().getCheckedInAtDate();
		// The check-in time shows only for a checked-in guest with a recorded date, converted from
		// the stored format to the display format.
		if(!TextUtils.isEmpty(checkinDate) && isChecked) {

			guestHolder.tvTime.setVisibility(View.VISIBLE);
			guestHolder.tvTime.setText(DateTime.convertDateTime(checkinDate, DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT, DateTime.CHECKIN_FORMAT));

		} else
			guestHolder.tvTime.setVisibility(View.GONE);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GuestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_list_item,parent,false));
	}
	
	public interface OnGuestItemClick {
		void onGuestItemClicked(View v, int position, Guest guest);
	}

	/**
	 * Keeps at most one open row: when a different guest's row opens, the previous root view is
	 * slid back to zero before the new one is recorded.
	 */
	private RowSwipeCallbacks mRowSwipeCallback = new RowSwipeCallbacks() {

		@Override
		public void onRowSwiped(Guest guest, View rootView, boolean opened) {
			if(opened) {
				if(mGuestForOpenedRow != null && !mGuestForOpenedRow.getId().equals(guest.getId()) && mLastOpenedRowRootView != null) {
					View oldOpenedRootView = mLastOpenedRowRootView;
					// A null delegate means this close does not call back into onRowSwiped.
					translateView(oldOpenedRootView, 0, 0, null, null);
					mGuestForOpenedRow = null;
				}
				mGuestForOpenedRow = guest;
				mLastOpenedRowRootView = rootView;
			} else {
				mGuestForOpenedRow = null;
				mLastOpenedRowRootView = null;
			}
		}
	};

	public interface RowSwipeCallbacks {
		void onRowSwiped(Guest guest, View rootView, boolean opened);
	}

	/**
	 * Static, so the listener holds only the views and guest passed in; each row gets its own
	 * listener with its own drag state.
	 */
	private static void handleSwiping(final View rootView, final View leftView, final RecyclerView recyclerView, final SwipeRefreshLayout swipeRefreshLayout, final Guest guest, final RowSwipeCallbacks delegate) {
		rootView.setOnTouchListener(new View.OnTouchListener() {
			// Horizontal distance in pixels after which the drag counts as a swipe and parent
			// scrolling and pull-to-refresh are blocked.
			private static final int MIN_LOCK_DISTANCE = 30; // disallow motion intercept
			private boolean motionInterceptDisallowed = false;
			private float startMoveX = 0;
			private float startMoveY = 0;
			private float startTranslationX = 0;
			private final float originalX = 0;

			// Blocks or restores RecyclerView interception and pull-to-refresh together, and
			// records whether a swipe is in progress.
			private void disallowInterceptTouchEvent(boolean status) {
				if(recyclerView != null)
					recyclerView.requestDisallowInterceptTouchEvent(status);
				if(swipeRefreshLayout != null)
					swipeRefreshLayout.setEnabled(!status);
				motionInterceptDisallowed = status;
			}

			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				// A swipe must cover a third of the left panel to change state, e.g. a 300 px
				// panel needs 100 px.
				final int viewSwipeHorizontalThreshold = leftView.getWidth()/3;
				final int viewSwipeVerticalThreshold = view.getContext().getResources().getDimensionPixelSize(R.dimen.margin_micro);
				final float x = motionEvent.getRawX();
				final float y = motionEvent.getRawY();

				// Deltas are measured from the ACTION_DOWN point in raw screen coordinates, so
				// moving the row itself does not shift them.
				float deltaX = x - startMoveX;
				float deltaY = y - startMoveY;

				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					startMoveX = x;
					startMoveY = y;
					startTranslationX = rootView.getTranslationX();
					break;
				case MotionEvent.ACTION_UP:
					// If the drag never passed MIN_LOCK_DISTANCE the gesture is treated as a tap
					// and forwarded as a click.
					if(motionInterceptDisallowed) {
						if (Math.abs(deltaX) < viewSwipeHorizontalThreshold) {
							// Reset layout
							rootView.animate().translationX(startTranslationX).setDuration(300).start();

						} else {
							// Swipe left
							if (deltaX < 0) {
								translateView(rootView, 0, startTranslationX, guest, delegate);

								// Swipe right
							} else {
								translateView(rootView, leftView.getWidth(), startTranslationX, guest, delegate);
							}
						}
					} else { // click
						rootView.performClick();
					}
					disallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					// Once locked, the swipe state holds until ACTION_UP or ACTION_CANCEL, even if
					// the finger moves back.
					if(Math.abs(deltaX) > MIN_LOCK_DISTANCE)
						disallowInterceptTouchEvent(true);
					if(motionInterceptDisallowed) {
						// Offsets outside 0 to the panel width are ignored, so the row cannot be
						// dragged left of closed or past fully open.
						final float newTransition = startTranslationX + deltaX;
						if(newTransition >= 0 && newTransition <= leftView.getWidth())
							rootView.setTranslationX(newTransition);
					}
					break;
				// A cancel snaps back to the start unless both the horizontal and vertical
				// distances reach their thresholds.
				case MotionEvent.ACTION_CANCEL:
					if(motionInterceptDisallowed) {
						if ((Math.abs(deltaX) < viewSwipeHorizontalThreshold) || (Math.abs(deltaY) < viewSwipeVerticalThreshold)) {
							// Reset layout
							rootView.animate().translationX(startTranslationX).setDuration(300).start();
						} else {
							// Swipe left
							if (deltaX < 0) {
								translateView(rootView, 0, startTranslationX, guest, delegate);

								// Swipe right
							} else {
								translateView(rootView, leftView.getWidth(), startTranslationX, guest, delegate);
							}
						}
					}
					disallowInterceptTouchEvent(false);
				default:
					break;
				}
				// Returning true consumes every event, so clicks on the row come only from
				// performClick above.
				return true;
			}
		});
	}

	/**
	 * Animates the root to translationX over 300 ms; the delegate hears of it at animation start,
	 * only when the target differs from oldTranslation, with opened true for any positive target.
	 */
	private static void translateView(final View rootView, final float translationX, final float oldTranslation, final Guest guest, final RowSwipeCallbacks delegate) {
		ViewPropertyAnimator animator = rootView.animate().translationX(translationX).setDuration(300);
		animator.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if(delegate != null && translationX != oldTranslation) {
					delegate.onRowSwiped(guest, rootView, translationX > 0);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animator.start();
	}
}

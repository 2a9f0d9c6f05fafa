/*
 * Lets the user pick or type the venue address of an event and returns it to EventAddActivity. As
 * the user types, the autocomplete field's adapter queries the Places autocomplete endpoint.
 * Picking a suggestion fetches that place's details in the background, stores them in
 * mCurrentAddress and fills the five text fields through updateViews. Save runs invalidInputViewId
 * first, then updateAddress, which merges the typed text into mCurrentAddress or builds a new
 * Address, and then sends it as JSON. mIsPaused, which onPause and onResume set, decides whether
 * the adapter's filter results notify the list.
 */
package com.ixvano.splashon_site.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.data.model.Address;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Place;
import com.ixvano.splashon_site.network.NetworkChecker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAddPlaceActivity extends BaseActivity {
	// Google Places API
	private static final String TAG = EventAddPlaceActivity.class.getSimpleName();
	/**
	 * Both the autocomplete and the details response carry a "status" field that is compared to
	 * this value ignoring case; any other status gives an empty suggestion list or a null Address.
	 */
	private static final String GOOGLE_MAPS_STATUS_OK = "OK";
	/**
	 * The base URL can be overridden by the places.api.base system property. Each request
	 * concatenates it with a type and OUT_JSON, e.g. base + "/autocomplete" + "/json".
	 */
	private static final String PLACES_API_BASE = System.getProperty("places.api.base", "https://maps.googleapis.com/maps/api/place");
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String TYPE_DETAILS = "/details";
	private static final String OUT_JSON = "/json";
	/**
	 * Appended as the key query parameter on both the autocomplete and the details request.
	 */
	private static final String API_KEY = "YOUR_PLACES_API_KEY";

	// Views
	protected AutoCompleteTextView mAutoCompView;
	/**
	 * These five fields are filled by updateViews or updateViewsExistingEvent, checked in a fixed
	 * order by invalidInputViewId, and read back by updateAddress.
	 */
	private EditText mETZipCode;
	private EditText mETState;
	private EditText mETCity;
	private EditText mETAddress;
	private EditText mETVenueName;
	private Button mBTSave;

	// Adapter
	protected PlacesAutoCompleteAdapter mAutoCompleteAdapter;
	
	// Models
	private Address mCurrentAddress;

	// Variables to avoid OnPause issues
	private boolean mIsPaused = false;
	
	/**
	 * The layout must be set before setToolbar and initializeViews, because both look up views in
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default Screen
		setContentView(R.layout.activity_event_add_address);
		setToolbar();
		
		// Views
		initializeViews();
	}

	// Sets the border color to a specified color resource
	// Used for edittext focus highlighting in initializeViews()
	private void setBorderColor(View v, int colorResId) {
		// A new drawable is built on every call with a white fill, a corner radius of 5 and a
		// 2-pixel stroke, so a colour change replaces the whole background rather than only the
		// stroke.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getResources().getColor(R.color.white));
		drawable.setCornerRadius(5);
		drawable.setStroke(2, getResources().getColor(colorResId));
		v.setBackgroundDrawable(drawable);
	}

	private void initializeViews() {
		// Autocomplete
		mAutoCompView = (AutoCompleteTextView) findViewById(R.id.actvPlacesSearch);
		// The adapter's filter performs the network lookup, so suggestions depend on connectivity
		// and on the API response.
		mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this,
				android.R.layout.simple_list_item_1);
		mAutoCompView.setAdapter(mAutoCompleteAdapter);
		// The listener is a field initializer, so it is already assigned by the time onCreate
		// runs.
		mAutoCompView.setOnItemClickListener(mOnAutoCompleteItemClick);

		// Edit Texts
		mETZipCode = (EditText) findViewById(R.id.event_zip);
		mETState = (EditText) findViewById(R.id.event_state);
		mETCity = (EditText) findViewById(R.id.event_city);
		mETAddress = (EditText) findViewById(R.id.event_address);
		mETVenueName = (EditText) findViewById(R.id.event_venue_name);

		mBTSave = (Button) findViewById(R.id.save);
		mBTSave.setOnClickListener(mOnSaveClickListener);
		
		// Prefill the fields from an existing event, if one was passed
		Gson gson = new Gson();
		// The caller may pass an existing event as a JSON string. Without the extra,
		// getStringExtra gives null, Gson.fromJson returns null for a null string, and no prefill
		// happens.
		String strObj = getIntent().getStringExtra("event");
		Event event = gson.fromJson(strObj, Event.class);
		if (event != null) {
			updateViewsExistingEvent(event);
		}

		// Custom Borders
		setBorderColor(mETZipCode, R.color.rain);
		setBorderColor(mETState, R.color.rain);
		setBorderColor(mETCity, R.color.rain);
		setBorderColor(mETAddress, R.color.rain);
		setBorderColor(mETVenueName, R.color.rain);
		setBorderColor(mAutoCompView, R.color.rain);

		// Set on focus change for drawables
		// Borders turn dark on focus
		// Zip Code
		mETZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// The same focus rule is applied to each of the five fields. Gaining or losing focus
			// also replaces the "hollywood" highlight that a failed validation set.
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setBorderColor(view, R.color.punch);
				} else {
					setBorderColor(view, R.color.rain);
				}
			}
		});
		// State
		mETState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setBorderColor(view, R.color.punch);
				} else {
					setBorderColor(view, R.color.rain);
				}
			}
		});
		// City
		mETCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setBorderColor(view, R.color.punch);
				} else {
					setBorderColor(view, R.color.rain);
				}
			}
		});
		// Address
		mETAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setBorderColor(view, R.color.punch);
				} else {
					setBorderColor(view, R.color.rain);
				}
			}
		});
		// Venue Name
		mETVenueName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setBorderColor(view, R.color.punch);
				} else {
					setBorderColor(view, R.color.rain);
				}
			}
		});
	}
	
	private void updateViewsExistingEvent(Event event) {
		// Empty values and the literal text "null", in any case, are skipped so that such
		// placeholders never appear in the fields.
		if (!TextUtils.isEmpty(event.zipCode) && !event.zipCode.equalsIgnoreCase("null")) {
    		mETZipCode.setText(event.zipCode);
    	}
		if (!TextUtils.isEmpty(event.state) && !event.state.equalsIgnoreCase("null")) {
    		mETState.setText(event.state);
    	}
		if (!TextUtils.isEmpty(event.city) && !event.city.equalsIgnoreCase("null")) {
    		mETCity.setText(event.city);
    	}
		if (!TextUtils.isEmpty(event.address) && !event.address.equalsIgnoreCase("null")) {
    		mETAddress.setText(event.address);
    	}
		if (!TextUtils.isEmpty(event.venueName) && !event.venueName.equalsIgnoreCase("null")) {
    		mETVenueName.setText(event.venueName);
    	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// publishResults reads this flag. While it is true, resultList is still replaced, but the
		// list is not notified.
		mIsPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsPaused = false;
	}

	/**
	 * All fields are cleared first so that values from an earlier selection cannot remain when the
	 * new place lacks a component. A null mCurrentAddress leaves the fields untouched.
	 */
	public void updateViews() {
		if (mCurrentAddress != null) {
			// Reset
			mETZipCode.setText(null);
			mETState.setText(null);
			mETCity.setText(null);
			mETAddress.setText(null);
			mETVenueName.setText(null);

			// Assign current values if they exist
			if (mCurrentAddress.zipCode != null) {
				mETZipCode.setText(mCurrentAddress.zipCode);
			}
			if (mCurrentAddress.state != null) {
				mETState.setText(mCurrentAddress.state);
			}
			if (mCurrentAddress.city != null) {
				mETCity.setText(mCurrentAddress.city);
			}
			if (mCurrentAddress.address != null) {
				if (mCurrentAddress.streetNumber != null) {
					// Example: streetNumber "12" and address "Main St" give "12 Main St"; if only
					// one of the two is present, it is shown alone.
					mETAddress.setText(mCurrentAddress.streetNumber + " "
							+ mCurrentAddress.address);
				} else {
					mETAddress.setText(mCurrentAddress.address);
				}
			} else if (mCurrentAddress.streetNumber != null) {
				mETAddress.setText(mCurrentAddress.streetNumber);
			}
			if (mCurrentAddress.venueName != null) {
				mETVenueName.setText(mCurrentAddress.venueName);
			}
		}
	}
	
	// These are listeners for the Views of the Activity
	// Autocomplete's click event
	private AdapterView.OnItemClickListener mOnAutoCompleteItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Hide keyboard
			hideSoftKeyboard();
			
			// Fill in autocomplete in complete form
			Place place = mAutoCompleteAdapter.getItem(position);
			// The suggestion's full address replaces the typed text even when offline, but the
			// detail fields are filled only when online.
			mAutoCompView.setText(place.fullAddress);

			// If connected to internet
			if (NetworkChecker.isOnline(EventAddPlaceActivity.this)) {
				// Call detailPlaceInformation
				new AsyncTask<Place, Void, Address>() {
					@Override
					protected Address doInBackground(Place... params) {
						return detailedPlaceInformation(params[0]);
					}

					protected void onPostExecute(Address result) {
						mCurrentAddress = result;
						
						// Update the view fields with the information
						updateViews();
					}
				}.execute(mAutoCompleteAdapter.getItem(position));
			}
		}
	};

	// Save click listener
	private View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Becomes true only after the address has been built and the intent started; otherwise
			// a toast is shown.
			boolean isValidated = false;
			
			// Null means every field passed; otherwise this is the id of the first failing field,
			// or 0.
			Integer resourceId = invalidInputViewId();
			if (resourceId == null) {
				// Merges the field text into mCurrentAddress, or creates a new Address if no
				// suggestion was picked.
				updateAddress();
				if (mCurrentAddress != null) {
					isValidated = true;
					Log.v(TAG, mCurrentAddress.toString());

					// Go to EventAddActivity with address
					final Intent intent = new Intent(getApplicationContext(),
							EventAddActivity.class);
					// With CLEAR_TOP and SINGLE_TOP, an EventAddActivity already on the back stack
					// has the activities above it removed and receives this intent in onNewIntent
					// instead of being recreated.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		            // The Address travels as a Gson JSON string under the key "address".
		            intent.putExtra("address",  new Gson().toJson(mCurrentAddress));
					startActivity(intent);

					// Finishing removes this screen so that Back does not return to it.
					finish();
				}
			}
			
			if (!isValidated) {
				String message = null;
				if (mETZipCode != null) {
					// The digits message is chosen only when the zip field itself was flagged; any
					// other failing field gets the generic message.
					if (resourceId == mETZipCode.getId()) {
						message = getString(R.string.zip_code_digits);
					}
					else {
						message = getString(R.string.all_fields_required);
					}
				}
				else {
					message = getString(R.string.all_fields_required);
				}

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	        }
		}
	};

	// Returns the id of the first invalid field, 0 if a field is missing, or null if all are valid
	private Integer invalidInputViewId() {
		// Each check runs only when every earlier field is non-empty, so only the first empty
		// field in the order venue, address, city, state, zip is highlighted and returned. The
		// value stays 0 only when a field reference is null.
		Integer resourceId = 0;
		
		if (mETVenueName != null) {
			if (mETVenueName.getText().toString().isEmpty()) {
				setBorderColor(mETVenueName, R.color.hollywood);
				resourceId = mETVenueName.getId();
			}
			else if (mETAddress != null) {
				if (mETAddress.getText().toString().isEmpty()) {
					setBorderColor(mETAddress, R.color.hollywood);
					resourceId = mETAddress.getId();
				}
				else if (mETCity != null) {
					if (mETCity.getText().toString().isEmpty()) {
						setBorderColor(mETCity, R.color.hollywood);
						resourceId = mETCity.getId();
					}
					else if (mETState != null) {
						if (mETState.getText().toString().isEmpty()) {
							setBorderColor(mETState, R.color.hollywood);
							resourceId = mETState.getId();
						}
						else if (mETZipCode != null) {
							if (mETZipCode.getText().toString().isEmpty()) {
								setBorderColor(mETZipCode, R.color.hollywood);
								resourceId = mETZipCode.getId();
							}
							else {
								String zipCode = mETZipCode.getText().toString();
								// A zip must have 5 or 9 characters and parse as a long: "02139"
								// passes, "1234" fails the length check, and "1234A" throws
								// NumberFormatException.
								if (zipCode.length() == 5 || zipCode.length() == 9) {
									try  {
									    Long.parseLong(zipCode);
									    // This is the only place that assigns null, which tells
									    // the caller that all fields passed.
									    resourceId = null;
									}  catch(NumberFormatException e)  {
										setBorderColor(mETZipCode, R.color.hollywood);
										resourceId = mETZipCode.getId();
									}
								}
								else {
									setBorderColor(mETZipCode, R.color.hollywood);
									resourceId = mETZipCode.getId();
								}
							}
						}
					}
				}
			}
		}
		
		return resourceId;
	}
	
	// Combines fields and sets to address
	protected void updateAddress() {
		// Each local stays null only when its field reference is null, and the final null check
		// depends on that.
		String addressText = null;
		String cityText = null;
		String stateText = null;
		String venueNameText = null;
		String zipCodeText = null;
		
		if (mETAddress != null) {
			addressText = mETAddress.getText().toString();
			// equalsIgnoreCase returns false for a null argument, so a missing component is always
			// replaced by the typed text. Text differing only in case keeps the fetched value.
			if (mCurrentAddress != null && !addressText.equalsIgnoreCase(mCurrentAddress.address)) {
				mCurrentAddress.address =addressText;
			}
		}
		if (mETCity != null) {
			cityText = mETCity.getText().toString();
			if (mCurrentAddress != null && !cityText.equalsIgnoreCase(mCurrentAddress.city)) {
				mCurrentAddress.city = cityText;
			}
		}
		if (mETState != null) {
			stateText = mETState.getText().toString();
			if (mCurrentAddress != null && !stateText.equalsIgnoreCase(mCurrentAddress.state)) {
				mCurrentAddress.state = stateText;
			}
		}
		if (mETVenueName != null) {
			venueNameText = mETVenueName.getText().toString();
			if (mCurrentAddress != null && !venueNameText.equalsIgnoreCase(mCurrentAddress.venueName)) {
				mCurrentAddress.venueName = venueNameText;
			}
		}
		if (mETZipCode != null) {
			zipCodeText = mETZipCode.getText().toString();
			if (mCurrentAddress != null && zipCodeText != mCurrentAddress.zipCode) {
				mCurrentAddress.zipCode = zipCodeText;
			}
		}
		
		// An Address is built from the typed text only when no suggestion filled mCurrentAddress.
		// Its arguments are passed in the order venue, address, city, state, zip.
		if (mCurrentAddress == null) {
			if (venueNameText != null && addressText != null && cityText != null && stateText != null && zipCodeText != null) {
				mCurrentAddress = new Address(venueNameText,
						addressText,
						cityText,
						stateText,
						zipCodeText);
			}
		}
	}

	// Adapter for Places Autocomplete
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<Place>
            implements Filterable {
        /**
         * publishResults replaces this list; getCount, getItem and getView read it.
         */
        private ArrayList<Place> resultList;
        private int mTextViewResourceId;
        private Activity mActivity;

        public PlacesAutoCompleteAdapter(Activity activity, int textViewResourceId) {
            super(activity, textViewResourceId);
            mActivity = activity;
            mTextViewResourceId = textViewResourceId;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Place getItem(int index) {
            return resultList.get(index);
        }

        // Shows each place's full address in its row
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Try to reuse the cached view if it exists
            if (convertView == null) {
                // Create a new view if a cached one hasn't been created
                convertView = mActivity.getLayoutInflater().inflate(
                            mTextViewResourceId, null);
            }

            // The child views in each row
            TextView textView = (TextView) convertView
                        .findViewById(android.R.id.text1);
            
            // Each row shows only the place's fullAddress in the text1 view of the simple list
            // item layout.
            textView.setText(getItem(position).fullAddress);

            // Populate the cached result in the return
            return convertView;
        }
        
        @Override
        public Filter getFilter() {
            return new Filter() {
                	@Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // performFiltering runs on the Filter's worker thread, so the blocking network
                    // call is made here. resultList is swapped in publishResults, on the UI thread.
                    // A null constraint returns zero results and leaves resultList as it was.
                    if (constraint != null) {
                    	// Get auto complete
                        ArrayList<Place> places = autocomplete(constraint.toString());
                        
                        // Assign the data to the FilterResults
                        filterResults.values = places;
                        // publishResults uses this count to choose between a change and an
                        // invalidation notification.
                        filterResults.count = places.size();
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list is replaced whenever results were produced, even if empty. A null
                    // constraint leaves it as it was.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<Place>) results.values;
                    }
                    // With matches, the dropdown is refreshed; with none, the data is invalidated.
                    if (results != null && results.count > 0) {
                    	if (!mIsPaused) {
                    		// publishResults already runs on the UI thread, and runOnUiThread then
                    		// runs the notification at once.
                    		runOnUiThread(new Runnable() {
			        			@Override
			        			public void run() {
			        				notifyDataSetChanged();
			        			}
			            	});
                    	}
                    }
                    else {
                    	if (!mIsPaused) {
                    		runOnUiThread(new Runnable() {
			        			@Override
			        			public void run() {
			        				notifyDataSetInvalidated();
			        			}
			                });
                    	}
                    }
                }
            };
        }
    }
    
    // Autocomplete information
    private ArrayList<Place> autocomplete(String input) {
	    // This list is returned as it stands if the request fails, the status is not OK or the
	    // JSON is malformed.
	    ArrayList<Place> placeList = new ArrayList<Place>();

	    StringBuilder sbRequestUrl = null;
		try {
			// Establish URL
			sbRequestUrl = new StringBuilder(PLACES_API_BASE
				    + TYPE_AUTOCOMPLETE + OUT_JSON);
		    // The input is URL-encoded, e.g. "Main St" becomes "Main+St". Results are limited to
		    // US places in English.
		    sbRequestUrl.append("?sensor=true&key=" + API_KEY);
		    // Components (only include US)
		    sbRequestUrl.append("&components=country:us");
		    // Language (only translate into English)
		    sbRequestUrl.append("&language=en");
		    // Input search items
		    sbRequestUrl.append("&input=" + URLEncoder.encode(input,"utf8"));
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the builder keeps the parameters appended so far, and the request
			// is still sent without the input.
			e.printStackTrace();
		}

	    // Request the URL and parse the response as JSON
	    JSONObject jsonObj = httpRequestToJson(sbRequestUrl);
	    if (jsonObj != null) {
	    	try {
		    	// Pull out data from the JSON object
		    	Log.v(TAG, "status: " + jsonObj.getString("status"));
		    	// Predictions are read only when the status is OK. A JSONException partway through
		    	// keeps the places added before it.
		    	if (jsonObj.getString("status").equalsIgnoreCase(GOOGLE_MAPS_STATUS_OK)) {
		    		// Get predictions out of result
		    		JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
	
		    		for (int i = 0; i < predsJsonArray.length(); i++) {
		    			JSONObject place = predsJsonArray.getJSONObject(i);
		    			String description = place.getString("description");
		    			String reference = place.getString("reference");
		    			// The reference stored here is what detailedPlaceInformation later sends
		    			// to the details endpoint.
		    			placeList.add(new Place(description, reference));
		            }
		        }
	    	}
	        catch (JSONException e) {
	            Log.e(TAG, "Cannot process JSON results", e);
	        }
	    }

	    // Return the autocompletion list
	    return placeList;
	}

    // Get detailed location information from place (when selected)
    private Address detailedPlaceInformation(Place place) {
    	// Create an address locally but will be returned to and assigned globally
    	Address returnAddress = null;
     	
    	// Create request builder
    	StringBuilder sbRequestUrl = new StringBuilder(PLACES_API_BASE
    		    + TYPE_DETAILS + OUT_JSON);
    	// The details request identifies the place by the reference taken from its autocomplete
    	// prediction.
    	sbRequestUrl.append("?sensor=true&key=" + API_KEY);
    	// Section of the place to request
    	sbRequestUrl.append("&reference=" + place.reference);
    	// Language
    	sbRequestUrl.append("&language=en");
    	
    	// Call the url
    	JSONObject jsonObj = httpRequestToJson(sbRequestUrl);
    	// A null JSON object means the connection, the read or the parsing failed.
    	if (jsonObj == null) {
    		return returnAddress;
    	}

    	try {
    		Log.v(TAG, "status: " + jsonObj.getString("status"));
	    	// An Address is built from formatted_address, address_components and name only on an
	    	// OK status. A missing key throws JSONException, which is logged, and null is
	    	// returned.
	    	if (jsonObj.getString("status").equalsIgnoreCase(GOOGLE_MAPS_STATUS_OK)) {
	    		// Get results json
	    		JSONObject addressJsonObject = jsonObj.getJSONObject("result");
	    		
	    		// Get the full formatted address
	    		String formattedAddress = addressJsonObject.getString("formatted_address");
	    		// Get number, street, zip code
	    		JSONArray addressComponentsJsonArray= addressJsonObject.getJSONArray("address_components");
	    		// Get venue name
	    		String venueName = addressJsonObject.getString("name");

	    		// Generate an address
	    		returnAddress = new Address(formattedAddress,
	    				addressComponentsJsonArray,
	    				venueName);
	        }
    	}
        catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results", e);
        }

    	return returnAddress;
    }

    // Connect to a url (convert a StringBuilder to a URL)
    private JSONObject httpRequestToJson(StringBuilder sb) {
    	// Any failure, whether a malformed URL, an I/O error, another exception or invalid JSON,
    	// returns null. The finally block disconnects the connection in every case.
    	HttpURLConnection conn = null;
	    StringBuilder stringBuilderResult = new StringBuilder();
	    try {
	        URL url = new URL(sb.toString());
	        // Log without the query string so the API key stays out of the logs
	        Log.v(TAG, "URL: " + url.getProtocol() + "://" + url.getHost() + url.getPath());
	        conn = (HttpURLConnection) url.openConnection();
	        // The response is decoded with the platform default charset and read in 1024-character
	        // chunks until read returns -1.
	        InputStreamReader in = new InputStreamReader(conn.getInputStream());
	
	        // Load the results into a StringBuilder
	        int read;
	        char[] buff = new char[1024];
	        while ((read = in.read(buff)) != -1) {
	        	stringBuilderResult.append(buff, 0, read);
	        }
	    } catch (MalformedURLException e) {
	        Log.e(TAG, "Error processing Places API URL", e);
	        return null;
	    } catch (IOException e) {
	        Log.e(TAG, "Error connecting to Places API", e);
	        return null;
	    } catch (Exception e) {
	    	Log.e(TAG, "Error connecting to Places API", e);
	        return null;
	    } finally {
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
        // Parsing happens after the connection has been closed. If the body is not a JSON object,
        // the error is printed and null is returned.
        try {
	        // Create a JSON object hierarchy from the results
			return new JSONObject(stringBuilderResult.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return null;
    }
}

/*
 * Shows a form built from the event's field definitions so a guest can be registered, or edited
 * when a guest arrives in the intent. On register, the field views' values are gathered into a
 * GuestDetails through a tag-to-value map turned into JSON. The guest is saved to the local
 * database as not synced and then sent to the server, and both the reply and the error path end in
 * afterWsResponse, which either clears the form for the next guest or closes the screen.
 * mMapFieldIds links each Field to the id of the view made for it and is shared by validation,
 * reading and filling. File fields start camera or gallery actions through onFieldAction, which
 * remembers the field, and onActivityResult writes the result back into that same field.
 */
package com.ixvano.splashon_site.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.ServerResponse.RegisterResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.database.DbChangeMessage;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.SaveGuestsRrequest;
import com.ixvano.splashon_site.utils.GuestRegisterHelper;
import com.ixvano.splashon_site.utils.MediaUtils;
import com.ixvano.splashon_site.utils.MyLog;
import com.ixvano.splashon_site.view.custom.CircularProgressBar;
import com.ixvano.splashon_site.view.custom.FieldBase;
import com.ixvano.splashon_site.view.custom.FieldFile;
import com.ixvano.splashon_site.view.custom.FieldGenerator;
import com.ixvano.splashon_site.view.dialog.InfoDialog;
import com.ixvano.splashon_site.view.dialog.ThankYouDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class GuestRegisterActivity extends BaseActivity implements View.OnClickListener, FieldBase.FieldCallbacks {
    private Event mEvent;
    private Button mBtnRegister;
    private LinearLayout mContainerFields;
    private ScrollView mScrollview;
    /**
     * Set only in init when a guest came in the intent; afterWsResponse uses it to choose between
     * closing after an update and clearing the form for another registration.
     */
    private boolean mEditMode = false;
    private Guest mGuest;
    private CircularProgressBar mPbLoading;
    /**
     * Read from the "force_checkin" extra, false when absent; when true the saved guest is marked
     * as checked, and after a new registration the screen closes one second later.
     */
    private boolean mForceCheckin = false;
    private Handler mHandler = new Handler();
    private Gson mGson = new Gson();

    /**
     * Filled by FieldGenerator.populateInto; the values are view ids inside mContainerFields and
     * are looked up with findViewById each time they are needed.
     */
    private Map<Field, Integer> mMapFieldIds = new HashMap<>();
    /**
     * Filled with the encoded file paths only when online, and deleted from disk only after a
     * successful server reply.
     */
    private ArrayList<String> mSentFiles = new ArrayList<>();
    /**
     * The file field that started the latest media action; onActivityResult writes into it, so a
     * result goes to whichever file field was touched last.
     */
    private FieldFile mLastClickedFieldFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_register);
        setToolbar();

        // Both extras are JSON strings; with no "guest" extra Gson returns null, which makes this
        // a new registration.
        String strObj = getIntent().getStringExtra("event");
        mEvent = mGson.fromJson(strObj, Event.class);
        strObj = getIntent().getStringExtra("guest");
        mGuest = mGson.fromJson(strObj, Guest.class);
        mForceCheckin = getIntent().getBooleanExtra("force_checkin",false);
        init();
        // offline
        if(!NetworkChecker.isOnline(getApplicationContext())){
            showOfflineDialog();
        }
    }



    private void init(){
        initEventHeader(this, mEvent );
        mPbLoading = (CircularProgressBar) findViewById(R.id.progress_circular);
        mScrollview = (ScrollView) findViewById(R.id.scrollview);
        mContainerFields = (LinearLayout) findViewById(R.id.container_fields);
        // Cleared before the generator adds views, so the container holds only the field views
        // whose ids go into mMapFieldIds.
        mContainerFields.removeAllViews();

        FieldGenerator fieldGenerator = new FieldGenerator(mEvent.fieldsList,this,this);
        mMapFieldIds = fieldGenerator.populateInto(mContainerFields);

        mBtnRegister = (Button) findViewById(R.id.btn_guest_register);
        mBtnRegister.setOnClickListener(this);

        if(mGuest != null){
            mEditMode = true;
            // Posted to the main-thread handler, so the values are set on a later pass of the
            // message loop, after onCreate has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    populateFields(mGuest.getGuestDetails());
                }
            });
            mBtnRegister.setText(getString(R.string.update).toUpperCase(Locale.US));
            getSupportActionBar().setTitle(getString(R.string.edit).toUpperCase(Locale.US));
        }
    }

    private void showOfflineDialog() {
        InfoDialog dialog = InfoDialog.newInstance(getString(R.string.offline_registration),
                getString(R.string.offline_registration_desc));
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_guest_register:
                // A visible progress bar means a request is in flight; taps during that time do
                // nothing, so the same guest is not sent twice.
                if(mPbLoading.getVisibility() != View.VISIBLE){
                    // check fields
                    if(checkFields()){
                        registerGuest();
                    }
                    else {
                        // show message (not all fields entered correctly)
                        Toast.makeText(this, getString(R.string.fill_in_required_field),Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }



    /**
     * Asks each field view whether it is valid and scrolls to each invalid one, every scroll
     * posted 250 ms after the previous one: three invalid fields scroll at 0, 250 and 500 ms,
     * ending at the last one met in map iteration order.
     */
    private boolean checkFields(){
        boolean valid = true;
        long scrollDelayStep = 250;
        long scrollDelay = 0;
        for (Map.Entry<Field, Integer> entry : mMapFieldIds.entrySet()){
            View tmpView  = mContainerFields.findViewById(entry.getValue());
            // An id with no matching view, or with a view that is not a FieldBase, is skipped and
            // counts as valid.
            if(tmpView != null && tmpView instanceof FieldBase){
                FieldBase fieldBase = (FieldBase) tmpView;
                if(!fieldBase.isValid()){
                    scrollToView(fieldBase,scrollDelay);
                    scrollDelay += scrollDelayStep;
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Keys each non-null field value by its Field's tag, then turns the map into JSON and back
     * into GuestDetails, so a tag matching a GuestDetails member by Gson's naming fills it, and a
     * tag matching none is dropped. Fields with a null value are left out, and their members keep
     * their default.
     */
    private GuestDetails fieldsToGuestDetails(){
        Map<String, Object> mapNaveValue = new LinkedHashMap<>();

        for (Map.Entry<Field, Integer> entry : mMapFieldIds.entrySet()){
            View tmpView  = mContainerFields.findViewById(entry.getValue());
            if(tmpView != null && tmpView instanceof FieldBase){
               FieldBase fieldBase = (FieldBase) tmpView;
                Object value =  fieldBase.getValue();
                if(value != null){
                    mapNaveValue.put(entry.getKey().tag, value);
                }
            }
        }
        //Map<String, Object> -> json -> GuestDetails
        String jsonStr = mGson.toJson(mapNaveValue);
        MyLog.v("------- " + jsonStr);
        return mGson.fromJson(jsonStr,GuestDetails.class);
    }

    /**
     * Works the other way: GuestDetails becomes JSON and then a generic map. Gson leaves null
     * members out of the JSON, so a field whose tag has no key, or whose member is null, is set to
     * null. Numbers come back from the Object-typed map as Double.
     */
    private void populateFields(GuestDetails guestDetails){
        // guestDetails -> Map<String, Object>

        //GuestDetails -> json
        String jsonStr = mGson.toJson(guestDetails);
        //json -> Map<String, Object>
        Map<String, Object> mapNaveValue = new LinkedHashMap<>();
        Type listType = new TypeToken<Map<String, Object>>(){}.getType();
        mapNaveValue = mGson.fromJson(jsonStr, listType);

        for (Map.Entry<Field, Integer> entry : mMapFieldIds.entrySet()){
            View tmpView  = mContainerFields.findViewById(entry.getValue());
            if(tmpView != null && tmpView instanceof FieldBase){
                FieldBase fieldBase = (FieldBase) tmpView;
                if(mapNaveValue != null && mapNaveValue.containsKey(entry.getKey().tag)){
                    fieldBase.setValue(mapNaveValue.get(entry.getKey().tag));
                }
                else fieldBase.setValue(null);
            }
        }
    }

    /**
     * Scrolls to the y of the view's bottom edge as its parent reports it.
     */
    private final void scrollToView(final View view, long delayMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollview.smoothScrollTo(0,view.getBottom());
            }
        }, delayMs);
    }

    /**
     * A new guest gets a local id, an unsaved flag and the event id; in both modes the details are
     * replaced from the form. The guest is stored as "not_synced" and observers are told before
     * any network step, so the guest is kept even if the request fails. The file fields are then
     * either nulled (offline) or base64-encoded into the details.
     */
    private void registerGuest(){
        ArrayList<Guest> guestList  = new ArrayList<>();

        if(mGuest == null){
            mGuest = new Guest();
            mGuest.setId(generateId());
            mGuest.setIsSaved(false);
            mGuest.setEventId(mEvent.id);
        }
        mGuest.setGuestDetails(fieldsToGuestDetails());
        if(mForceCheckin){
            mGuest.markCheck(true);
        }
        guestList.add(mGuest);
        // put guest in local database
        mDbHelper.saveGuest(mGuest,"not_synced");
        mDbHelper.getObservable().setChanged();
        mDbHelper.getObservable().notifyObservers(new DbChangeMessage("guest", DbChangeMessage.ACTION.Update, null));


        // Stays visible until afterWsResponse hides it, which blocks the register button in
        // onClick.
        mPbLoading.setVisibility(View.VISIBLE);

        // encode Files to send
        // later in registerGuestListener() -> remove synced files
        mSentFiles.clear();

        // if not online -> don't send files
        if(!NetworkChecker.isOnline(getApplicationContext())){
            GuestRegisterHelper.nullGuestDetailsFiles(mEvent.fieldsList, mGuest.getGuestDetails());
        }else {
            GuestRegisterHelper.base64EncodeGuestDetailsFiles(
                    mEvent.fieldsList, mGuest.getGuestDetails(),mSentFiles
            );
        }

        // The request body holds the event id, the single guest wrapped in a JSON list, and the
        // user's auth params.
        Map<String, String> params = new HashMap<>();
        params.put("event_id", mEvent.id);
        String guestListJson = mGson.toJson(guestList);
        params.put("guests",guestListJson);
        // ! add user authentication params
        params.putAll(Authentication.getUserAuthParams(getApplicationContext()));
        Type responseType = new TypeToken<ServerResponse<RegisterResponse>>(){}.getType();
        SaveGuestsRrequest registerRequest = new SaveGuestsRrequest(getApplicationContext(),
                Urls.Url.SAVE_GUESTS, responseType, params, registerGuestListener(), registerErrorListener()
        );
        // The request is added whether or not the device is online; a failure reaches
        // registerErrorListener, which frees the form.
        BaseApplication.getInstance().getRequestQueue().add(registerRequest);
    }

    /**
     * Builds "AP-", then a random UUID, then "-test", for example AP- followed by 36 UUID
     * characters and -test; after a successful save, updateGuestIds swaps it for the server id.
     */
    private String generateId(){
        String id = "AP-";
        id += UUID.randomUUID().toString();
        id += "-test";
        return id;
    }

    protected Response.Listener<ServerResponse<RegisterResponse>> registerGuestListener(){
        return new Response.Listener<ServerResponse<RegisterResponse>>() {
            @Override
            public void onResponse(ServerResponse<RegisterResponse> response) {
                // Only a status equal to "success", ignoring case, counts as saved.
                if (response.responseStatus.equalsIgnoreCase("success")) {
                    // Errors from the package lookup or the JSON are caught here, so analytics
                    // cannot stop the database update below.
                    try {
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        JSONObject props = new JSONObject();
                        props.put("name",mGuest.getGuestDetails().getName());
                        props.put("email",mGuest.getGuestDetails().getEmail());
                        props.put("vip",mGuest.getGuestDetails().isVip());
                        props.put("notes",mGuest.getGuestDetails().getNotes());
                        props.put("android_app_version", version);
                        mMixpanel.track("Register-Guest", props);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // change guest temporary id with server id
                    mDbHelper.updateGuestIds(response.data.guestIds,true,"synced");
                    // remove sent files
                    GuestRegisterHelper.removeFiles(mSentFiles);
                    mSentFiles.clear();
                    afterWsResponse(true);
                } else {
                    // A refused save frees the form as a failed one does; the guest stays
                    // stored for the next sync.
                    afterWsResponse(false);
                }

            }
        };
    }

    protected Response.ErrorListener registerErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast appears only when online; an offline failure is expected and shows
                // nothing.
                if(NetworkChecker.isOnline(getApplicationContext())){
                    Toast.makeText(GuestRegisterActivity.this,
                            "Error occured!",Toast.LENGTH_SHORT).show();
                }
                afterWsResponse(false);
            }
        };
    }

    /**
     * Both the reply and the error path end here. For a new registration it shows the thank-you
     * dialog, clears the form and nulls mGuest, so the next register builds a new Guest with a
     * fresh id. In edit mode it confirms only on success and closes either way. The progress bar
     * is hidden last in both cases.
     */
    private void afterWsResponse(boolean responseOk){
        if(!mEditMode){
            ThankYouDialog dialog = ThankYouDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "dialog");
            resetFields();
            mGuest = null;
            mScrollview.fullScroll(View.FOCUS_UP);

            // force checkin -> close after a short delay
            if(mForceCheckin){
                // The screen closes about a second after the thank-you dialog is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }
        // edit mode -> finish activity
        else{
            if(responseOk){
                Toast.makeText(this,getString(R.string.guest_updated),Toast.LENGTH_LONG).show();
            }
            finish();
        }
        // stop progressbar
        mPbLoading.setVisibility(View.GONE);
    }

    private void resetFields(){
        // Fills every field from an empty GuestDetails, so each field gets that object's value
        // under its tag, or null where there is none.
        populateFields(new GuestDetails());
    }


    // ================================ FieldCallbacks implementation
    @Override
    public void onFieldAction(FieldBase fieldBase, View concreteView, Object tag) {
        // Only file fields start media actions; any other field's action is ignored.
        if(fieldBase == null) return;
        if(!(fieldBase instanceof FieldFile)) return;

        // last clicked fieldFile is used to get real user photo, video ...
        mLastClickedFieldFile = (FieldFile) fieldBase;
        // The tag carries an Integer action code. The camera actions get the field's own file, so
        // the photo or video is written straight into it.
        if(tag != null && tag instanceof Integer){
            int action = (int)tag;
            if(action == FieldFile.ACTION_TAKE_PHOTO){
                MediaUtils.startPhotoTake(this,mLastClickedFieldFile.getFile());
            }else if(action == FieldFile.ACTION_FROM_LIBRARY){
                MediaUtils.startPhotoChoose(this);
            }else if(action == FieldFile.ACTION_TAKE_VIDEO){
                MediaUtils.startVideoTake(this,mLastClickedFieldFile.getFile());
            }
        }
    }
    // ==============================================================

    // ================================ onActivityResult()
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled or failed result leaves the field as it was.
        if(resultCode != Activity.RESULT_OK) return;

        switch (requestCode){
            // photo taken
            case MediaUtils.REQUEST_PHOTO_TAKE:
                if(mLastClickedFieldFile != null){
                    // The camera has already written to the field's file; setting it again
                    // refreshes the field, with true on both photo paths and false for video.
                    mLastClickedFieldFile.setFile(mLastClickedFieldFile.getFile(),true);
                }
                break;
            // photo chosen
            case MediaUtils.REQUEST_PHOTO_CHOOSE:
                if(data != null && mLastClickedFieldFile != null) {
                    // The chosen item is copied into the field's file on a background task, and
                    // the field is refreshed only when the copy reports success.
                    new MediaUtils.MoveFileTask(this,data.getData(),mLastClickedFieldFile.getFile()){
                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            if(result){
                                mLastClickedFieldFile.setFile(mLastClickedFieldFile.getFile(),true);
                            }
                        }
                    }.execute();

                }
                break;
            // video taken
            case MediaUtils.REQUEST_VIDEO_TAKE:
                // Unlike a taken photo, a taken video is accepted only when the result intent is
                // non-null.
                if(data != null && mLastClickedFieldFile != null){
                    mLastClickedFieldFile.setFile(mLastClickedFieldFile.getFile(),false);
                }

                break;
        }
    }
}

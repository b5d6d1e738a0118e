/*
 * Shows nine tappable rows of push-notification choices, seven single topics plus an "all on" and
 * an "all off" row, loads their saved state from the server when the view is created and uploads
 * the state when the fragment stops. onCreateView inflates the layout, sets fonts, looks up the
 * views and installs the click listeners, then starts the asynchronous fetch; its answer fills the
 * seven boolean flags and redraws the check images. Each tap changes the flags and the images
 * together. The loaded flag, set by the server answer or by any tap, decides whether onStop sends
 * the seven flags back as 0/1 values, so a failed fetch with no tap uploads nothing.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.PushSettings;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushScreenfragment extends BaseFragment {


    /**
     * Root of the inflated layout; every findViewById in this class searches it, so it must be
     * assigned before initTypeFace and initCheckBoxes run.
     */
    View view;
    TextView pushHead, pushTxt, newsHead, newsTxt, termineTxt, fbytTxt, groupsHead, chatTxt, groupactivityTxt, toursTxt,
             personalHead, personalTxt, allHead, allOnTxt, allOffTxt;
    ImageView newsCheck, termineCheck, fbytCheck, chatCheck, groupActivityCheck,
            toursCheck, personalHintCheck, allOnCheck, allOffCheck;
    RelativeLayout newsRL, termineRL, fbytRL, chatRL, groupActivityRL,
            toursRL, personalHintRL, allOnRL, allOffRL;

    /**
     * The first seven hold each topic's on/off state as shown on screen and are the values
     * sendSettings uploads; allOn and allOff are only written, by oneClicked and setAllBoolean,
     * and are not part of the upload.
     */
    boolean news, termine, fbyt, chat, groupActivity, tours, personalHint, allOn, allOff;
    // Set once the flags hold the stored settings or a choice of the user; only then onStop sends them.
    boolean loaded;


   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_push_screen, container, false);
        // The view is inflated first, and initView builds the check images and listeners before
        // getFromServer starts, so the images exist by the time the server answer calls
        // updateView.
        initTypeFace();
        initView();
        getFromServer();
        return view;
    }


    /**
     * Requests the stored settings with the session token from MainActivity; on success the seven
     * flags are copied from PushSettings, where events, social and personal fill termine, fbyt and
     * personalHint.
     */
    public void getFromServer(){
        Endpoints.getPushSettings(MainActivity.authToken, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The raw Callback hands over an Object, cast here to PushSettings; a response of
                // another type would throw a ClassCastException.
                PushSettings settings = (PushSettings)o;
                news = settings.isNews();
                termine = settings.isEvents();
                fbyt = settings.isSocial();
                chat = settings.isChat();
                groupActivity = settings.isGroupActivity();
                tours = settings.isTours();
                personalHint = settings.isPersonal();
                // From here on onStop uploads even if the user changes nothing, so the stored
                // values are sent back as they came.
                loaded = true;
                // The answer may come after the screen was left.
                if (isAdded())
                    updateView();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only a log line is written; the flags stay as they were and loaded is
                // not set, so nothing is uploaded unless the user taps a row.
                Log.d("PUSHSETTINGS", "Error: "+retrofitError);
            }
        });
    }


    /**
     * Draws the flags after a server load. Only the checked image is ever set here, so a false
     * flag leaves whatever image the layout or an earlier tap gave it. The all-on row is checked
     * only when all seven flags are true and the all-off row only when all seven are false; for
     * example news true and the other six false checks the news row and neither all row.
     */
    public void updateView(){
        if(news)
            newsCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(termine)
            termineCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(fbyt)
            fbytCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(chat)
            chatCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(groupActivity)
            groupActivityCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(tours)
            toursCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(personalHint)
            personalHintCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

        if(news && termine && fbyt && chat && groupActivity && tours && personalHint){
            allOnCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
        }else if(!news && !termine && !fbyt && !chat && !groupActivity && !tours && !personalHint){
            allOffCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
        }

    }


    /**
     * Looks up the heading and label text views, giving headings MainActivity's headFace and body
     * labels its regularFace; MainActivity.activity must already be set when this runs.
     */
    public void initTypeFace() {

        pushHead = (TextView) view.findViewById(R.id.push_txt);
        pushTxt = (TextView) view.findViewById(R.id.push_txt_txt);
        newsHead = (TextView) view.findViewById(R.id.news_head);
        newsTxt = (TextView) view.findViewById(R.id.news_txt);
        termineTxt = (TextView) view.findViewById(R.id.termine_txt);
        fbytTxt = (TextView) view.findViewById(R.id.fb_yt_txt);
        groupsHead = (TextView) view.findViewById(R.id.groups_head);
        chatTxt = (TextView) view.findViewById(R.id.chat_txt);
        groupactivityTxt = (TextView) view.findViewById(R.id.groupactivit_txt);
        toursTxt = (TextView) view.findViewById(R.id.tours_new_txt);
        personalHead = (TextView) view.findViewById(R.id.personal_head);
        personalTxt = (TextView) view.findViewById(R.id.personal_txt);
        allHead = (TextView) view.findViewById(R.id.all_head);
        allOnTxt = (TextView) view.findViewById(R.id.all_on_txt);
        allOffTxt = (TextView) view.findViewById(R.id.all_off_txt);

        pushHead.setTypeface(MainActivity.activity.headFace);
        pushTxt.setTypeface(MainActivity.activity.regularFace);
        newsHead.setTypeface(MainActivity.activity.headFace);
        newsTxt.setTypeface(MainActivity.activity.regularFace);
        termineTxt.setTypeface(MainActivity.activity.regularFace);
        fbytTxt.setTypeface(MainActivity.activity.regularFace);
        groupsHead.setTypeface(MainActivity.activity.headFace);
        chatTxt.setTypeface(MainActivity.activity.regularFace);
        groupactivityTxt.setTypeface(MainActivity.activity.regularFace);
        toursTxt.setTypeface(MainActivity.activity.regularFace);
        personalHead.setTypeface(MainActivity.activity.headFace);
        personalTxt.setTypeface(MainActivity.activity.regularFace);
        allHead.setTypeface(MainActivity.activity.headFace);
        allOnTxt.setTypeface(MainActivity.activity.regularFace);
        allOffTxt.setTypeface(MainActivity.activity.regularFace);


    }

    /**
     * Sets the toolbar title; on a phone the toolbar back arrow is enabled, on a tablet the back
     * button inside this layout is wired instead, and then the checkbox rows are built.
     */
    public void initView() {

        MainActivity.activity.setToolbarTitle(getString(R.string.pushs));



        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(true);
        }else{
            MainActivity.activity.initBackbutton(view,R.id.backbtn_push_screen);
        }

        initCheckBoxes();
    }


    /**
     * Each topic row toggles its own flag and swaps its image in the same step, keeping the flag
     * and the picture in step; the two all rows instead call setAllBoolean with fixed values.
     */
    public void initCheckBoxes(){
        newsCheck = (ImageView) view.findViewById(R.id.news_check);
        termineCheck = (ImageView) view.findViewById(R.id.termine_check);
        fbytCheck = (ImageView) view.findViewById(R.id.fb_yt_check);
        chatCheck = (ImageView) view.findViewById(R.id.chat_check);
        groupActivityCheck = (ImageView) view.findViewById(R.id.groupactivity_check);
        toursCheck = (ImageView) view.findViewById(R.id.tours_new_check);
        personalHintCheck = (ImageView) view.findViewById(R.id.personal_check);
        allOnCheck = (ImageView) view.findViewById(R.id.all_on_check);
        allOffCheck = (ImageView) view.findViewById(R.id.all_off_check);
        newsRL = (RelativeLayout) view.findViewById(R.id.news_rl);
        termineRL = (RelativeLayout) view.findViewById(R.id.termine_rl);
        fbytRL = (RelativeLayout) view.findViewById(R.id.fb_yt_rl);
        chatRL = (RelativeLayout) view.findViewById(R.id.chat_rl);
        groupActivityRL = (RelativeLayout) view.findViewById(R.id.groupactivity_rl);
        toursRL = (RelativeLayout) view.findViewById(R.id.tours_new_rl);
        personalHintRL = (RelativeLayout) view.findViewById(R.id.personal_rl);
        allOnRL = (RelativeLayout) view.findViewById(R.id.all_on_rl);
        allOffRL = (RelativeLayout) view.findViewById(R.id.all_off_rl);

        // oneClicked runs first, so any single toggle clears both all rows, even when this tap
        // leaves all seven topics true.
        newsRL.setOnClickListener(view -> {
                        oneClicked();
                        if (news) {
                            news = false;
                            newsCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                        } else {
                            news = true;
                            newsCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                        }

        });

        termineRL.setOnClickListener(view -> {
                            oneClicked();
                            if (termine) {
                                termine = false;
                                termineCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                            } else {
                                termine = true;
                                termineCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                            }
        });

        fbytRL.setOnClickListener(view -> {
                            oneClicked();
                            if (fbyt) {
                                fbyt = false;
                                fbytCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                            } else {
                                fbyt = true;
                                fbytCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                            }
        });

        chatRL.setOnClickListener(view -> {
                            oneClicked();
                            if (chat) {
                                chat = false;
                                chatCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                            } else {
                                chat = true;
                                chatCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                            }
        });

        groupActivityRL.setOnClickListener(view -> {
                        oneClicked();
                        if (groupActivity) {
                            groupActivity = false;
                            groupActivityCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                        } else {
                            groupActivity = true;
                            groupActivityCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                        }
        });

        toursRL.setOnClickListener(view -> {
                        oneClicked();
                        if (tours) {
                            tours = false;
                            toursCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                        } else {
                            tours = true;
                            toursCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                        }
        });

        personalHintRL.setOnClickListener(view -> {
                        oneClicked();
                        if (personalHint) {
                            personalHint = false;
                            personalHintCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                        } else {
                            personalHint = true;
                            personalHintCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                        }
        });


        // All on: all seven topics true, allOn true, allOff false.
        allOnRL.setOnClickListener(view -> {
                        setAllBoolean(true, true, true, true, true, true, true, true, false);
        });

        // All off: every topic false and allOff true; the false allOn argument is what selects the
        // unchecked branch in setAllBoolean.
        allOffRL.setOnClickListener(view -> {
                        setAllBoolean(false, false, false, false, false, false, false, false, true);
        });


    }


    /**
     * Marks the settings as changed so onStop will upload, and unchecks both all rows, since after
     * a single change neither all choice is kept.
     */
    public void oneClicked(){
        loaded = true;
        allOn = false;
        allOff = false;
        allOnCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
        allOffCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
    }


    /**
     * The parameters shadow the fields, hence this.; the images depend only on the allOn argument:
     * true checks all seven topics and the all-on row, false unchecks them and checks the all-off
     * row, whatever the allOff argument is.
     */
    public void setAllBoolean(boolean news, boolean termine, boolean fbyt, boolean chat, boolean groupActivity,
                              boolean tours, boolean personalHint, boolean allOn, boolean allOff){

        this.loaded = true;
        this.news = news;
        this.termine = termine;
        this.fbyt = fbyt;
        this.chat = chat;
        this.groupActivity = groupActivity;
        this.tours = tours;
        this.personalHint = personalHint;
        this.allOn = allOn;
        this.allOff = allOff;

        if(allOn){
            newsCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            termineCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            fbytCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            chatCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            groupActivityCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            toursCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            personalHintCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            allOnCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            allOffCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
        }else{
            newsCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            termineCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            fbytCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            chatCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            groupActivityCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            toursCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            personalHintCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            allOnCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
            allOffCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
        }


    }


    /**
     * Uploads when the fragment stops, so leaving the screen or sending the app to the background
     * sends the current flags; nothing is sent if no server answer arrived and no row was tapped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loaded)
            sendSettings();
    }

    /**
     * Converts each flag to 1 for true and 0 for false. The values are passed as news, termine,
     * chat, groupActivity, tours, a fixed 0, fbyt, personalHint, which is not the order they are
     * computed in, so any change must follow the parameter order of Endpoints.uploadPushSettings.
     */
    public void sendSettings(){
        int newsInt = news ? 1 : 0;
        int chatInt = chat ? 1 : 0;
        int termineInt = termine ? 1 : 0;
        int groupActivityInt = groupActivity ? 1 : 0;
        int toursInt = tours ? 1 : 0;
        int fbytInt = fbyt ? 1 : 0;
        int personalHintInt = personalHint ? 1 : 0;

        Endpoints.uploadPushSettings(MainActivity.authToken, newsInt, termineInt, chatInt, groupActivityInt,
                                     toursInt, 0, fbytInt, personalHintInt, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The result is only logged; a failed upload is not retried and the screen keeps
                // the flags it has.
                Log.d("PUSHSETTINGS", "PUSH SUCCESS!!!!!");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("PUSHSETTINGS", "PUSH FAIL!!!!!");
            }
        });
    }



}

/*
 * Serves as the home screen, with four cards that open service or purchase screens. On create it
 * loads the shared BackgroundDataLoader, records the screen density in its data instance, and
 * shows TutActivity once. Three of the cards set selectedCardPosition (2, 1 or 0) on the shared
 * data before opening ServicesTabActivity. On resume it restarts from SplashActivity when the
 * device language differs from the stored "lang_key", when the loader or its data instance is
 * null, or when any of the four loaded lists is empty.
 */
package com.talvitor.robistorelocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import java.util.Locale;

public class MainViewActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the application context and is reused by onClick and onResume.
     */
    public static Context context;
    public TextView appName;
    ImageView notification_btn;
    /**
     * Static, so it holds the loader singleton across instances of this activity.
     */
    static BackgroundDataLoader bData;
    private RelativeLayout cardLayout1;
    private ImageView cardClickLayout2;
    private ImageView cardClickLayout3;
    private ImageView cardClickLayout4;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view_layout);
        // FIND VIEW ID REFERENCES
        cardLayout1 = (RelativeLayout) findViewById(R.id.card_layout1);
        cardClickLayout2 = (ImageView) findViewById(R.id.card_click_layout_2);
        cardClickLayout3 = (ImageView) findViewById(R.id.card_click_layout_3);
        cardClickLayout4 = (ImageView) findViewById(R.id.card_click_layout_4);

        context = getApplicationContext();
        notification_btn = (ImageView) findViewById(R.id.notify_btn);
        sharedPref = context.getSharedPreferences("Store_Preferences", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putBoolean("skipFlag", true);
        editor.commit();

        // Returns the existing loader if one exists; otherwise it creates one with no listener.
        bData = BackgroundDataLoader.getInstance(this);
        int density = getResources().getDisplayMetrics().densityDpi;
        bData.sDataInstance.currentDeviceDpi = density;
        // SET APP NAME FONT
        appName = (TextView) findViewById(R.id.cardViewTopname);
        Typeface tf = Typeface.createFromAsset(appName.getContext().getAssets(), "Axiata Book.ttf");
        appName.setTypeface(tf);

        // SET CLICK LISTENERS
        cardLayout1.setOnClickListener(this);
        cardClickLayout2.setOnClickListener(this);
        cardClickLayout3.setOnClickListener(this);
        cardClickLayout4.setOnClickListener(this);

        // The flag is saved before the tutorial starts, so TutActivity is shown only on the first
        // launch.
        if (!sharedPref.getBoolean("isTutShown", false)) {
            editor.putBoolean("isTutShown", true);
            editor.commit();
            Intent i = new Intent(this, TutActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
        }
        notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainViewActivity.this, NotificationListActivity.class);
                startActivity(i);
            }
        });
    }

    // SET CARD CLICK EVENTS
    @Override
    public void onClick(View v) {
        // Cards 1, 3 and 4 open the same ServicesTabActivity and differ only in the
        // selectedCardPosition they set first.
        switch (v.getId()) {
            case R.id.card_layout1:
                bData.sDataInstance.selectedCardPosition = 2;
                Intent i = new Intent(context, ServicesTabActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
                break;
            case R.id.card_click_layout_2:
                /*  PACKAGE PURCHASE    */
                Intent l = new Intent(context, PurchaseViewActivity.class);
                startActivity(l);
                overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
                break;
            case R.id.card_click_layout_3:
                bData.sDataInstance.selectedCardPosition = 1;
                Intent k = new Intent(context, ServicesTabActivity.class);
                startActivity(k);
                overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
                break;
            case R.id.card_click_layout_4:
                bData.sDataInstance.selectedCardPosition = 0;
                Intent j = new Intent(context, ServicesTabActivity.class);
                startActivity(j);
                overridePendingTransition(R.anim.grow_from_top, R.anim.pump_bottom);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole task is moved to the background.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(context, "YOUR_FACEBOOK_APP_ID");
        SharedPreferences sharedPref = context.getSharedPreferences("Store_Preferences", Context.MODE_PRIVATE);
        // A device language other than the stored lang_key restarts from SplashActivity.
        if (!Locale.getDefault().getISO3Language().equalsIgnoreCase(sharedPref.getString("lang_key", ""))) {
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            // Returning here keeps the checks below from starting SplashActivity a second time.
            return;
        }
        // Each redirect clears the task, so SplashActivity becomes the only activity and can
        // reload the data.
        if (bData == null) {
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            if (bData.sDataInstance == null) {
                Intent i = new Intent(this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else if (bData.sDataInstance.allStoreList.size() == 0 || bData.sDataInstance.mServicesListData.size() == 0 ||
                    bData.sDataInstance.pOutListData.size() == 0 || bData.sDataInstance.rTouchPointListData.size() == 0) {
                Intent i = new Intent(this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }
}

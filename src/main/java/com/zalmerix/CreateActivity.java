/*
 * Hosts two tabs, uploaded and creating, backed by fragments, plus a button that opens
 * CreateTripActivity for a new entry. Overlay views shown on early visits are hidden and
 * remembered through two preference flags, cover_click1 and cover_click2. onResume reads these
 * flags, and onPause or the overlays' click handlers set them. While the activity is resumed, a
 * receiver for the com.zalmerix.upload broadcast is registered, and each broadcast switches to the
 * uploaded tab through the handler.
 */
package com.zalmerix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalmerix.db.MainPageDataSource;
import com.zalmerix.fragments.MainCreateCreatingItemFragment;
import com.zalmerix.fragments.MainCreateUploadedItemFragment;
import com.zalmerix.params.Constants;
import com.zalmerix.utils.AppTools;

public class CreateActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ImageView btnBack;
    private MainPageDataSource mDs;
    private SharedPreferences app_settings;
    View filterLayout1;
    View filterLayout2;
    View filterLayout3;
    View enterButton;
    TextView titleTextView;
    ImageView btnBuild;

    private FragmentTabHost mTabHost;

    //廣播

    BroadcastUpload broadcastUpload;

    @SuppressLint("HandlerLeak")

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 selects tab 0, the uploaded tab; other codes are ignored.
            switch (msg.what){
                case 1:
                    mTabHost.setCurrentTab(0);
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_create);
        // Views must be looked up before the listeners and the tab host below use them.
        initViews();

        app_settings = getSharedPreferences(getString(R.string.app_name),
                Context.MODE_PRIVATE);
        mDs = new MainPageDataSource(this);


        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        filterLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Hides the overlay without saving anything; when cover_click1 is false, onResume replaces
        // this listener with one that also saves it.
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterLayout3.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
            }
        });

        String nickname = app_settings.getString("nickname", "");
        // The title is the saved nickname, or empty when none is saved, passed through
        // AppTools.formatString with 8.
        titleTextView.setText(AppTools.formatString(8,nickname));



        btnBuild.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, CreateTripActivity.class);
                // table_id -1 is passed to CreateTripActivity; the result comes back to
                // onActivityResult, which only calls super.
                intent.putExtra("table_id", -1);
                startActivityForResult(intent, Constants.DO_CREATE_TRIP);
            }
        });

        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

            @Override
            public void onTabChanged(String arg0) {
                // All tabs are reset to the light colour, then the current one is painted green.
                setTabColor(mTabHost);
                int currentTab = mTabHost.getCurrentTab();
                mTabHost.getTabWidget().getChildAt(currentTab).setBackgroundResource(R.color.main_create_green);
            }

        });

        //setup tab UI
        View tabView = getLayoutInflater().inflate(R.layout.tab_view, null);
        ((TextView)tabView.findViewById(R.id.textView1)).setText(getString(R.string.main_uploaded));
        View v = tabView.findViewById(R.id.imageView1);
        v.setBackgroundResource(R.drawable.list_upload);
        mTabHost.addTab(mTabHost.newTabSpec("uploaded").setIndicator(tabView), MainCreateUploadedItemFragment.class, null);

        //set up the other tab
        tabView = getLayoutInflater().inflate(R.layout.tab_view, null);
        ((TextView)tabView.findViewById(R.id.textView1)).setText(getString(R.string.main_creating));
        v = tabView.findViewById(R.id.imageView1);
        v.setBackgroundResource(R.drawable.list_build);
        Bundle b = new Bundle();
        // check_data is false both in the fragment arguments and in the saved preferences, which
        // are committed before the tab is added.
        b.putBoolean("check_data", false);
        SharedPreferences.Editor editor = app_settings.edit();
        editor.putBoolean("check_data", false);
        editor.commit();
        mTabHost.addTab(mTabHost.newTabSpec("crating").setIndicator(tabView), MainCreateCreatingItemFragment.class, b);

        setTabColor(mTabHost);
        // Tab 0 is current after the first addTab, so switching to tab 1 fires the change
        // listener, which colours it.
        mTabHost.setCurrentTab(1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    @Override
    protected void onPause() {
        // Marks at most one overlay as seen per pause: the first pause sets cover_click1 and a
        // later one sets cover_click2. Example on a fresh install: pause one sets cover_click1,
        // pause two sets cover_click2, and after that nothing changes.
        boolean cover_click1 = app_settings.getBoolean("cover_click1",false);
        boolean cover_click2 = app_settings.getBoolean("cover_click2",false);
        if (cover_click1 == false){
            SharedPreferences.Editor editor = app_settings.edit();
            editor.putBoolean("cover_click1",true);
            editor.commit();

        }else {
            if (cover_click2 == false){
                SharedPreferences.Editor editor = app_settings.edit();
                editor.putBoolean("cover_click2",true);
                editor.commit();
            }
        }
        // Pairs with the registration in onResume.
        if(broadcastUpload != null)
            this.unregisterReceiver(broadcastUpload);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new receiver is registered on each resume and removed on the next pause, so broadcasts
        // are handled only while the activity is in the foreground.
        broadcastUpload = new BroadcastUpload();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalmerix.upload");
        this.registerReceiver(broadcastUpload, filter);

        boolean cover_click1 = app_settings.getBoolean("cover_click1",false);
        boolean cover_click2 = app_settings.getBoolean("cover_click2",false);
        // cover_click1 controls layouts 1 and 3 and the enter button, and tapping enter saves it.
        if (cover_click1){
            filterLayout1.setVisibility(View.GONE);
            filterLayout3.setVisibility(View.GONE);
            enterButton.setVisibility(View.GONE);

        }else {
            filterLayout1.setVisibility(View.VISIBLE);
            filterLayout3.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.VISIBLE);
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterLayout3.setVisibility(View.GONE);
                    enterButton.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = app_settings.edit();
                    editor.putBoolean("cover_click1",true);
                    editor.commit();
                }
            });
        }

        if (cover_click2 == false) {
            filterLayout2.setVisibility(View.VISIBLE);
            // Tapping layout 2 also hides layout 1 and saves cover_click2.
            filterLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterLayout1.setVisibility(View.GONE);
                    filterLayout2.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = app_settings.edit();
                    editor.putBoolean("cover_click2",true);
                    editor.commit();
                }
            });

        } else {
            filterLayout2.setVisibility(View.GONE);
        }

        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void initViews(){
        btnBack			  = (ImageView)findViewById(R.id.btnBack);
        filterLayout1	  = findViewById(R.id.filterLayout1);
        filterLayout2	  = findViewById(R.id.filterLayout2);
        filterLayout3	  = findViewById(R.id.filterLayout3);
        enterButton		  = findViewById(R.id.enterButton);
        titleTextView	  = (TextView)findViewById(R.id.createTitle);
        btnBuild		  = (ImageView)findViewById(R.id.btnBuild);
        // Looked up by the platform tabhost id; setup in onCreate gives it R.id.realtabcontent to
        // hold the fragments.
        mTabHost		  = (FragmentTabHost)findViewById(android.R.id.tabhost);
    }




    /**
     * Paints every tab the light colour; callers colour the selected tab afterwards.
     */
    public void setTabColor(FragmentTabHost tabhost) {
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
        {
            tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.main_create_light_green); // unselected
        }
    }


    //廣播
    public class BroadcastUpload extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Queues message 1 instead of switching tabs here, so the switch runs on the handler's
            // thread after onReceive returns.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }



}

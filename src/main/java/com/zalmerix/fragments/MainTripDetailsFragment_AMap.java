/*
 * Shows one trip's overview page from a trip map passed in the fragment arguments: a numbered list
 * of sites, an AMap with numbered markers, the owner's avatar, name, partners, labels and
 * description, and, outside preview mode, flower, comment, share and more buttons. onCreateView
 * builds the whole view in one pass from that map and a few stored settings, and the click
 * handlers later read the same map. The MapView lives inside this fragment, so onResume, onPause
 * and onDestroyView pass those lifecycle calls on to it. Sharing runs getSharePage, which posts a
 * Volley request whose callbacks end in resultHandler or errorHandler.
 */
package com.zalmerix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.AMapActivity;
import com.zalmerix.AppController;
import com.zalmerix.CommentActivity;
import com.zalmerix.FlowerDetailsActivity;
import com.zalmerix.GlobalValues;
import com.zalmerix.MoreActivity;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.interfaces.TripsOverallFragmentListener;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import taobe.tec.jcc.JChineseConvertor;

public class MainTripDetailsFragment_AMap extends Fragment implements MyResponseHandler {

    /**
     * Task type handed to resultHandler to choose the share-page branch; it is the only task type
     * the switch handles.
     */
    private static final int GET_SHARE_PAGE = 0;
    private final String TAG = getClass().getSimpleName();

    /**
     * Gets the 1-based number of a tapped site row; it must be set through the setter before any
     * row is tapped, because the row click handler calls it directly.
     */
    TripsOverallFragmentListener mTripsOverallFragmentListener;
    /**
     * Trip fields taken from the "data" argument; onCreateView, the click handlers and the share
     * request parameters all read from it, so it must hold every key they cast.
     */
    HashMap mData;
    /**
     * Read from the same "preview" argument as preview; when true, the avatar and owner name get
     * no profile link and the bottom counts and buttons are left unset.
     */
    boolean mNoTripIdBottomButtonDisable;
    private boolean preview = false;
    private Context mContext;

    private SharedPreferences app_settings;
    private String mSession_info;

    private int collect_id;
    private String title;
    private String photo_link;
    private String owner_nickname;
    private String recordTimeTextView;
    private int accountType;
    private Map<String, String> labelsMap;
    private MapView mapView;

    /**
     * -1 means site titles, main title and description are shown unconverted; it is only replaced
     * by the stored "trans_type" setting when the locale is one of the three Chinese ones.
     */
    int trans_type = -1;

    public void setTripsOverallFragmentListener(TripsOverallFragmentListener listener) {
        mTripsOverallFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The label at array index i is stored under "key"+i to match the indexes in the trip's
        // labels string. A draft in preview holds indexes into R.array.labels.
        preview = getArguments().getBoolean("preview", false);
        String[] labelsStr = getResources().getStringArray(preview ? R.array.labels : R.array.labels2);
        labelsMap = new HashMap();    //建立label的Map
        for(int i = 0; i < labelsStr.length; i++){
            labelsMap.put("key" + i, labelsStr[i]);
        }
        //接收上個頁面的資料
        mData = (HashMap) getArguments().getSerializable("data");
        photo_link = (String) mData.get("trip_path");
        owner_nickname = (String) mData.get("owner_nickname");
        title = (String) mData.get("main_title");
        recordTimeTextView = getArguments().getString("recordTimeTextView");
        // The cast unboxes, so the map must hold an Integer under "collect_id".
        collect_id = (Integer) mData.get("collect_id");
        mNoTripIdBottomButtonDisable = getArguments().getBoolean("preview", false);

        View view = inflater.inflate(R.layout.fragment_trips_details_main_a, container, false);

        app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        accountType = app_settings.getInt("account_type", -1);

        // Read before the flag is set to true just below, so it is false only the first time this
        // page opens and the filter overlay shows once.
        boolean trip_main_click = app_settings.getBoolean("trip_main_click", false);
        SharedPreferences.Editor editor = app_settings.edit();
        editor.putBoolean("trip_main_click", true);
        editor.commit();

        mContext = getActivity();

        //判斷使用者手機語言簡體/繁體
        Locale current = Locale.getDefault();
        String lang = current.toString();
        // Locale.toString must match exactly; any other form, such as a bare "zh", keeps
        // trans_type at -1.
        if(lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN")){
            trans_type = app_settings.getInt("trans_type", 0);
        }

        final View filterLayout1 = view.findViewById(R.id.filterLayout1);
        final View filterLayout2 = view.findViewById(R.id.filterLayout2);

        if (trip_main_click) {
            filterLayout1.setVisibility(View.GONE);
            filterLayout2.setVisibility(View.GONE);
        } else {
            // On the first visit the two overlay layers stay visible until the second one is
            // tapped, and then both hide.
            filterLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterLayout1.setVisibility(View.GONE);
                    filterLayout2.setVisibility(View.GONE);
                }
            });
        }

        LinearLayout tripOverallMainLinearLayout = (LinearLayout) view.findViewById(R.id.tripOverallMainLinearLayout);
        tripOverallMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        List<String> siteTitles = (List<String>) mData.get("siteTitle");
        if (siteTitles != null) {
            for (int i = 0; i < siteTitles.size(); i++) {
                String siteTitle = siteTitles.get(i);
                View view_item = inflater.inflate(R.layout.trips_details_main_item, null);
                ((TextView) view_item.findViewById(R.id.imageViewNumber)).setText(String.valueOf(i + 1));
                // The row index doubles as the view id, so the click handler below turns it back
                // into a 1-based site number, e.g. the third row has id 2 and reports 3.
                view_item.setId(i);
                view_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTripsOverallFragmentListener.whichChild(v.getId() + 1);
                    }
                });
                try {
                    // Per the inline notes, 1 converts to simplified and 2 to traditional; if the
                    // converter throws IOException, the original title is kept.
                    if(trans_type == 1){ //簡體
                        siteTitle = JChineseConvertor.getInstance().t2s(siteTitle);
                    }else if(trans_type == 2){ //繁體
                        siteTitle = JChineseConvertor.getInstance().s2t(siteTitle);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
                ((TextView) view_item.findViewById(R.id.siteNameTextView)).setText(siteTitle);

                tripOverallMainLinearLayout.addView(view_item, i);
            }
            // Measures the list with 0 specs, which means unspecified width and height, so its
            // size is known without waiting for a layout pass.
            tripOverallMainLinearLayout.measure(0, 0);
        }

        /*
        新增地圖
         */
        Bundle mapViewBundle = new Bundle();

        mapView = (MapView) view.findViewById(R.id.mapView);
        // An empty bundle is passed, so no saved map state is restored when the view is recreated.
        mapView.onCreate(mapViewBundle);

        final AMap map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setMyLocationEnabled(true);
        try {
            MapsInitializer.initialize(getActivity());
        }catch (RemoteException e){
            e.printStackTrace();
        }

        //存放marker
        final ArrayList<MarkerOptions> markerList = new ArrayList<>();  //存放大頭針
        // siteAddress and siteLatLng are read by the same index as siteTitles, so each must have
        // at least as many entries as siteTitles.
        List<String> siteAddress = (List<String>) mData.get("siteAddress");
        List<LatLng> siteLatLngs = (List<LatLng>) mData.get("siteLatLng");

        //新增marker
        if (siteTitles != null) {
            for (int i = 0; i < siteTitles.size(); i++) {
                String number = String.valueOf(i + 1);
                MarkerOptions marker = new MarkerOptions();
                //marker img
                Resources resources = getActivity().getResources();
                // Screen density scales the text size and the offsets, e.g. a density of 2 gives
                // 36-pixel text.
                final float scale = resources.getDisplayMetrics().density;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.navigation2);
                Bitmap.Config bitmapConfig = bitmap.getConfig();
                // set default bitmap config if none
                if(bitmapConfig == null) {
                    bitmapConfig = Bitmap.Config.ARGB_8888;
                }
                // resource bitmaps are imutable,
                // so we need to convert it to mutable one
                bitmap = bitmap.copy(bitmapConfig, true);
                Canvas canvas = new Canvas(bitmap);
                // new antialised Paint
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // text color - white
                paint.setColor(Color.rgb(255, 255, 255));
                // text size in pixels
                paint.setTextSize((int) (18 * scale));
                // draw text to the Canvas center
                Rect bounds = new Rect();
                paint.getTextBounds(number, 0, number.length(), bounds);
                // Centres the digits using their measured bounds: x is half the bitmap width minus
                // half the text width, and y adds half the text height because drawText places the
                // baseline at y.
                int x = (bitmap.getWidth() / 2) - (bounds.width() / 2);
                int y = (bitmap.getHeight() / 2) + (bounds.height() / 2);
                // Then shifts the text 2*scale+1 pixels left and 2*scale pixels up, e.g. 5 left
                // and 4 up at density 2.
                canvas.drawText(number, x-2*scale-1, y-2*scale, paint);
                //end marker img
                marker.position(siteLatLngs.get(i)).title(siteTitles.get(i)).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).snippet(siteAddress.get(i));
                markerList.add(marker);
                map.addMarker(marker);  //繪製marker
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(siteLatLngs.get(i), 10.5F);
                // The camera moves on every pass, so it ends on the last site at zoom 10.5.
                map.moveCamera(update);
            }
        }

        //包住mapView的view
        View mapViewMast = view.findViewById(R.id.mapViewMask);
        // The mask over the small map catches taps and opens AMapActivity with the site photos.
        mapViewMast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> sitePhotos = (ArrayList<String>) mData.get("sitePhotos");
                Map mapData = new HashMap();
                mapData.put("sitePhotos", sitePhotos);

                // The markers travel through a static global, while only the photo list goes in
                // the intent.
                GlobalValues.gMarkerList = markerList;

                Intent intent = new Intent(getActivity(), AMapActivity.class);
                intent.putExtra("data", (HashMap) mapData);
                getActivity().startActivity(intent);
            }
        });
        // Resumes the map as soon as it is built; onResume below resumes it again on every later
        // resume.
        mapView.onResume();

        // Unboxes, so "owner_group_id" must be present; the value 1 picks the GM style below.
        int owner_group_id = (int) mData.get("owner_group_id");

        RoundedImageView tripOverallMainAvatorImageView=(RoundedImageView)view.findViewById(R.id.tripOverallMainAvatorImageView);
        ImageView gm_star=(ImageView)view.findViewById(R.id.gm_star);

        // Sets the passed-in avatar drawable first; Glide below replaces it when an avatar path is
        // given.
        tripOverallMainAvatorImageView.setImageDrawable((Drawable) mData.get("avatar"));

        //GM:營運單位 顯示:大頭照外框金色
        if (owner_group_id == 1)
        {
            // GM accounts get the star badge, a border in gm_color and a transparent background;
            // any other group gets a transparent border.
            gm_star.setVisibility(View.VISIBLE);
            tripOverallMainAvatorImageView.setBorderColor(mContext.getResources().getColor(R.color.gm_color));
            tripOverallMainAvatorImageView
                    .setBorderWidth(R.dimen.gm_star_width);
            tripOverallMainAvatorImageView
                    .setBackgroundColor(mContext.getResources().getColor(
                            android.R.color.transparent));
        } else
        {
            gm_star.setVisibility(View.GONE);
            tripOverallMainAvatorImageView.setBorderColor(mContext.getResources()
                    .getColor(android.R.color.transparent));
            tripOverallMainAvatorImageView
                    .setBorderWidth(R.dimen.gm_star_width_none);
        }

        //非預覽模式才可點擊進入個人頁面
        if(!mNoTripIdBottomButtonDisable) {

            // The avatar and the owner name open the same profile screen, each passing owner_id
            // and owner_group_id.
            view.findViewById(R.id.tripOverallMainAvatorImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GoProfile
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("owner_id", (int) mData.get("owner_id"));
                    intent.putExtra("group_id", (int) mData.get("owner_group_id"));
                    startActivity(intent);

                }
            });

            view.findViewById(R.id.tripOverallMainItemOwner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GoProfile
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("owner_id", (int) mData.get("owner_id"));
                    intent.putExtra("group_id", (int) mData.get("owner_group_id"));
                    startActivity(intent);
                }
            });
        }

        //顯示owner大頭貼
        if (mData.get("owner_avatar_path") != null && mData.get("owner_avatar_path").toString().length() > 0) {
            // Loads only for a non-empty path, caches the source image on disk and skips the
            // memory cache.
            Glide.with(getActivity())
                    .load((String) mData.get("owner_avatar_path"))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE )
                    .skipMemoryCache(true)
                    .into((ImageView) view.findViewById(R.id.tripOverallMainAvatorImageView));
        }

        String main_title = (String) mData.get("main_title");
        try {
            if(trans_type == 1){ //簡體
                main_title = JChineseConvertor.getInstance().t2s(main_title);
            }else if(trans_type == 2){ //繁體
                main_title = JChineseConvertor.getInstance().s2t(main_title);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.mainTripOverallTitle)).setText(main_title);
        ((TextView) view.findViewById(R.id.tripOverallMainItemOwner)).setText((String) mData.get("owner_nickname"));
        ((TextView) view.findViewById(R.id.tripOverallMainItemPartner)).setText((String) mData.get("partners"));

        // labels holds quoted indexes, e.g. "\"1\",\"3\"" becomes "1,3" and maps to key1 and key3.
        // An index missing from labelsMap gives null, which StringUtils.join writes as an empty
        // string.
        String labels = (String) mData.get("labels");
        if (labels != null) {
            labels = labels.replace("\"", "");
            String[] ary = labels.split(",");
            for (int i = 0; i < ary.length; i++) {
                ary[i]=labelsMap.get("key"+ary[i]);
            }
            ((TextView) view.findViewById(R.id.tripOverallMainItemLabels)).setText(StringUtils.join(ary, ","));
        }


        // trim is called directly, so the map must hold a non-null "descript"; the converted text
        // then follows the same rules as the main title.
        String descript = ((String) mData.get("descript")).trim();
        try {
            if(trans_type == 1){ //簡體
                descript = JChineseConvertor.getInstance().t2s(descript);
            }else if(trans_type == 2){ //繁體
                descript = JChineseConvertor.getInstance().s2t(descript);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.tripOverallMainItemDescipt)).setText(descript);

        if(!mNoTripIdBottomButtonDisable) {
            ((TextView) view.findViewById(R.id.mainFlowerCount)).setText((String) mData.get("flowers"));
            view.findViewById(R.id.mainFlowerButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FlowerDetailsActivity.class);
                    intent.putExtra("title", (String) mData.get("title"));
                    intent.putExtra("trip_id",(int) mData.get("trip_id"));
                    // Flower details and comments both start with request code 1000, passing the
                    // trip's "title" and "trip_id".
                    startActivityForResult(intent, 1000);

                }
            });

            ((TextView) view.findViewById(R.id.mainCommentCount)).setText((String) mData.get("comments"));
            view.findViewById(R.id.mainCommentButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("title", (String) mData.get("title"));
                    intent.putExtra("trip_id",(int) mData.get("trip_id"));
                    startActivityForResult(intent, 1000);
                }
            });

            view.findViewById(R.id.mainShareButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSharePage();
                }
            });

            view.findViewById(R.id.mainMoreButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only accounts of type USER reach MoreActivity, with the trip fields saved in
                    // onCreateView; any other type, including the -1 default, gets the guest
                    // prompt.
                    if (accountType == AccountType.USER) {
                        Intent intent = new Intent(getActivity(), MoreActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("trip_id", (int) mData.get("trip_id"));
                        intent.putExtra("collect_id", collect_id);
                        intent.putExtra("photo_link", photo_link);
                        intent.putExtra("owner_nickname", owner_nickname);
                        intent.putExtra("recordTimeTextView", recordTimeTextView);
                        startActivity(intent);
                    } else {
                        checkIsGuest();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's lifecycle calls forwarded to it, so it resumes after the
        // fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the map before the fragment pauses, the reverse of the resume order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys the map along with the view, since the next onCreateView inflates and sets up a
        // new MapView.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Check if user is guest
     */
    private void checkIsGuest() {
        // Shows the guest prompt for the main page through the shared helper.
        AppTools.showGuest(getActivity(), getActivity(), Constants.FROM_MAIN);
    }

    private void getSharePage(){
        // Reads the session stored in preferences; missing values fall back to empty strings and
        // sequence 0.
        app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        String session_id = app_settings.getString("session_id", "");
        String session_key = app_settings.getString("session_key", "");
        long session_sequence = app_settings.getLong("session_sequence", 0);

        SharedPreferences.Editor editor = app_settings.edit();
        // The sequence is raised before saving and again after each use. With a stored value of 5,
        // 6 is written back and 7 is passed to getSessionInfo.
        session_sequence++;
        editor.putLong("session_sequence", session_sequence++);
        editor.commit();

        mSession_info = AppTools.getSessionInfo(session_id, session_key, session_sequence++);

        // The share endpoint is the API base URL plus the share-page path, both string resources.
        String urlStr = getString(R.string.api_url) + getString(R.string.api_trip_share_page) ;
        String tag_string_req = "share_page";

        // Success goes to resultHandler as GET_SHARE_PAGE, and any Volley error is reported as a
        // network failure code.
        StringRequest strReq = new StringRequest(Request.Method.POST, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                resultHandler(GET_SHARE_PAGE, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_info", mSession_info);
                params.put("trip_id", "" + (int) mData.get("trip_id"));
                params.put("client_os", getString(R.string.os));
                params.put("client_version", getString(R.string.version));
                return params;
            }
        };
        // Uses a 20-second timeout with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue tag "share_page" lets the app controller find or cancel this request.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void errorHandler(int errorcode) {
        // Shows the message for the given status code through the shared helper.
        AppTools.showErrorMessage(mContext, errorcode);
    }

    @Override
    public void resultHandler(int taskType, String result) {
        // Declared outside the try so the catch block can tell a failed parse from a missing key.
        JSONObject json = null;
        switch(taskType){

            case GET_SHARE_PAGE:
                try {
                    json = new JSONObject(result);
                    Log.i(TAG, "GET_TRIP_FLOWER=" + result.toString());
                    int resutlCode = json.getInt("status");
                    // An OK status shares the server's "command" with the trip's title, partners,
                    // comment count and owner name. A need-update status forces a client update,
                    // and any other status does nothing.
                    if (resutlCode == Status_Code.MEMBER_STATUS_OK) {

                        String command = json.getString("command");
                        // getString throws JSONException when "page" is absent, which sends
                        // control to the catch block.
                        json.getString("page");
                        AppTools.doShare(getActivity(), command, (String) mData.get("main_title"),
                                (String) mData.get("partners"), (String) mData.get("comments"), (String) mData.get("owner_nickname"));
                    } else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
                        AppTools.forceUpdate(mContext);
                    }
                } catch (JSONException e) {
                    // json stays null when the response is not valid JSON
                    if (json != null) {
                        // The response parsed but a key was missing, so the server's status is
                        // reported if it can be read.
                        try {
                            errorHandler(json.getInt("status"));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * The interface also requires an image-view variant of the handler; this fragment makes no
     * request that uses it, so it does nothing.
     */
    @Override
    public void resultHandler(int taskType, String result, ImageView v) {

    }
}

/*
 * Shows one photo page. The factory stores the image path, owner name and title as arguments, and
 * onCreateView reads them back, loads the image with Glide and fills the two text views. Tapping
 * the page, the image or either title bar toggles both title bars and the back button together.
 * That choice is written to the app's shared preferences under isShow, so every page built
 * afterwards starts in the same state. A long press hands the file and title to
 * SaveToAlbumService, and the back button finishes the host activity.
 */
package com.zalmerix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.R;
import com.zalmerix.data.PhotoData;
import com.zalmerix.services.SaveToAlbumService;

public class PhotoPageFragment extends Fragment {
    private ImageView ivPhoto;

    private PhotoData data;

    private LinearLayout titleLayout;
    private RelativeLayout titleLayout2;

    private SharedPreferences app_settings;
    private ImageView btnBack;
    
    /**
     * Read from the isShow preference when the view is built; the tap listener changes the views
     * and the preference but not this field.
     */
    boolean isShow;

    public void setData(PhotoData data) {
        this.data = data;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes; the view and its listeners are
        // still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * The values travel in the arguments Bundle so the system can restore them if it recreates the
     * fragment; onCreateView and the long-press handler read them back by the same three keys.
     */
    public static PhotoPageFragment newInstance(String file, String name, String title) {
        PhotoPageFragment fragment = new PhotoPageFragment();
        Bundle args = new Bundle();
        args.putString("file", file);
        args.putString("name", name);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_item, null, false);
        initViews(view);
        view.setOnClickListener(titleClickListener);

        Bundle bundle = getArguments();

        String title = bundle.getString("title");
        String owner_nickname = bundle.getString("name");
        String file = bundle.getString("file");

        // Glide is skipped for a null or empty path, leaving the image view as inflated; SOURCE
        // caching keeps the original download on disk.
        if (file != null && file.length() > 0) {
            Glide.with(getActivity()).load(file).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivPhoto);
        }

        ivPhoto.setOnClickListener(titleClickListener);
        // Returning true consumes the long press, so the tap listener does not also toggle the
        // title bars.
        ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getActivity(), SaveToAlbumService.class);
                intent.putExtra("file", getArguments().getString("file"));
                intent.putExtra("title", getArguments().getString("title"));
                getActivity().startService(intent);
                return true;
            }
        });
        titleLayout.setOnClickListener(titleClickListener);
        titleLayout2.setOnClickListener(titleClickListener);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setText(title);
        TextView owner = (TextView) view.findViewById(R.id.owner);
        owner.setText(owner_nickname);

        // The preferences file is named after the app string and is shared with the tap listener,
        // which writes isShow back into it; a missing key defaults to showing the bars.
        app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);
        isShow = app_settings.getBoolean("isShow", true);
        if (isShow) {
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout2.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleLayout2.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
        }
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
                
            }
        });

        return view;
    }

    /**
     * Created with the fragment, so it exists before onCreateView attaches it. titleLayout2's
     * visibility decides the direction: visible means hide all three views and store false,
     * otherwise show them and store true. commit writes synchronously, so a page created right
     * after sees the new value.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleLayout2.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);
                SharedPreferences.Editor editor = app_settings.edit();
                editor.putBoolean("isShow", false);
                editor.commit();
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout2.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = app_settings.edit();
                editor.putBoolean("isShow", true);
                editor.commit();
            }
        }
    };

    /**
     * Must run before any listener or visibility call in onCreateView, since these fields stay
     * null until the lookups.
     */
    private void initViews(View view) {
        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        ivPhoto = (ImageView) view.findViewById(R.id.imageView);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        titleLayout2 = (RelativeLayout) view.findViewById(R.id.titleLayout2);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

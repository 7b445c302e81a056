/*
 * Shows one page of an intro sequence, chosen by an index from 0 to 3: each page sets a background
 * image and a message text and colour. The last page also shows a second message and pulses a hand
 * image with a scale animation. A tap anywhere on that page records an "aleady_intro" flag in the
 * preferences store named after the app, then opens SplashActivity and closes the host activity.
 * The index is set by newInstance, saved in onSaveInstanceState and restored in onCreate before
 * onCreateView reads it; any other index, including the unset -1, leaves the layout as inflated.
 */
package com.zalmerix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmerix.R;
import com.zalmerix.SplashActivity;

public class IntroFragment extends Fragment {

	private static final String KEY_POSITION = "IntroIndex";
	/**
	 * -1 marks "not set" and falls into the default case, so the page keeps the plain inflated
	 * layout.
	 */
	private int mIndex = -1;
	private Animation mAnimation;
	private ImageView mImageBg,mImageHand;
	private TextView mTextViewMessage,mTextViewMessage2;
	private SharedPreferences app_settings;
	
	/**
	 * The system recreates fragments through this public no-argument constructor; mIndex then
	 * comes back only from the saved-state bundle read in onCreate.
	 */
	public IntroFragment(){}

	/**
	 * The index goes into a field rather than an arguments bundle, so after recreation it survives
	 * only through onSaveInstanceState.
	 */
	public static IntroFragment newInstance(int index) {
		IntroFragment f = new IntroFragment();
		f.mIndex = index;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_intro,
				container, false);
		mImageBg = (ImageView) rootView.findViewById(R.id.ivIntroBg);
		mTextViewMessage=(TextView)rootView.findViewById(R.id.introMsg);
		mTextViewMessage2=(TextView)rootView.findViewById(R.id.introMsg2);
		mImageHand = (ImageView)rootView.findViewById(R.id.ivHand);
		mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_down);

		// This is the same preferences file that the last page's tap handler writes the intro flag
		// into.
		app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		
		switch (this.mIndex) {
		case 0:
			mImageBg.setImageResource(R.drawable.map01_image1);
			mTextViewMessage.setText(getActivity().getString(R.string.image01_word));
			mTextViewMessage.setTextColor(getActivity().getResources().getColor(R.color.white));
			mTextViewMessage2.setVisibility(View.GONE);
			break;
		case 1:
			mImageBg.setImageResource(R.drawable.map02_image1);
			mTextViewMessage.setText(getActivity().getString(R.string.image02_word));
			mTextViewMessage.setTextColor(getActivity().getResources().getColor(R.color.white));
			mTextViewMessage2.setVisibility(View.GONE);
			break;
		case 2:
			mImageBg.setImageResource(R.drawable.map03_image1);
			mTextViewMessage.setText(getActivity().getString(R.string.image03_word));
			mTextViewMessage.setTextColor(getActivity().getResources().getColor(R.color.coffee));
			mTextViewMessage2.setVisibility(View.GONE);
			break;
		case 3:
			mImageBg.setImageResource(R.drawable.map04_image1);
			mTextViewMessage.setText(getActivity().getString(R.string.image04_word));
			mTextViewMessage2.setText(getActivity().getString(R.string.image04_word2));
			mTextViewMessage.setTextColor(getActivity().getResources().getColor(R.color.white));
			mTextViewMessage2.setVisibility(View.VISIBLE);
			mImageHand.setImageResource(R.drawable.hand2);
			// Attaching the animation and then starting it makes the hand pulse as soon as the
			// page is drawn.
			mImageHand.setAnimation(mAnimation);
			mAnimation.start();
			
			// Only the last page gets a click handler, so taps on earlier pages do nothing.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = app_settings.edit();
					editor.putBoolean("aleady_intro", true);
					// commit writes synchronously, so the flag is stored before the host activity
					// is finished below.
					editor.commit();
					
					Intent intent = new Intent().setClass(getActivity(), SplashActivity.class);
		            getActivity().startActivity(intent);
		            // Finishing the host takes it off the back stack, so Back from the splash
		            // screen does not return to the intro.
		            getActivity().finish();
				}
			});
			
			break;
		default:
			break;
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first creation there is no bundle, so the value from newInstance is kept.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_POSITION)) {
			mIndex = savedInstanceState.getInt(KEY_POSITION);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under KEY_POSITION so onCreate can pick the same page after the system recreates
		// the fragment.
		outState.putInt(KEY_POSITION, mIndex);
	}
}

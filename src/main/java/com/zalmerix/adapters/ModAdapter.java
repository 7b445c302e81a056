/*
 * Feeds a ViewPager with one rounded image page per ModData, loading each screen_url with Glide
 * and reacting to taps. instantiateItem wraps the pager position into the list, builds the page
 * and adds it to the container; destroyItem removes it again. A tap opens action_url in
 * WebActivity when it contains http; otherwise action_url is treated as a package name, optionally
 * confirmed first with a CustomDialog showing download_alert, and then passed to OpenAPP, which
 * launches that app or opens download_url.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.R;
import com.zalmerix.WebActivity;
import com.zalmerix.utils.CustomDialog;
import com.zalmerix.utils.RoundedImageView;

import java.util.List;

public class ModAdapter extends PagerAdapter {
	private static final String TAG = "ModAdapter";
	List<ModData> mModListDatas;
	Context mContext;
	private LayoutInflater mInflater;
	
	public ModAdapter(Context context, List<ModData> modListDatas) {
		this.mModListDatas = modListDatas;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public static class ViewHolder{
		RoundedImageView modPhoto;
	}
	
	/**
	 * Replaces the list and notifies the pager; pages already built stay as they are, since
	 * getItemPosition keeps the default.
	 */
	public void setModListDatas(List<ModData> modListDatas) {
		mModListDatas = modListDatas;
		notifyDataSetChanged();
	}
	
	/**
	 * PagerAdapter's default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild
	 * pages that already exist.
	 */
	public int getItemPosition(Object object){
	    return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, int position){
	    // wrap the pager position into the list range
	    int realPosition = (position % getCount() + getCount()) % getCount();
	    RoundedImageView iv = new RoundedImageView(mContext);
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	    // realPosition comes from the wrap above: with 3 items, pager position 7 gives 1 and -1
	    // gives 2.
	    final ModData modData = mModListDatas.get(realPosition);
		// A null entry or an empty screen_url returns an image that was never added to the
		// container and has no click handler.
		if (modData != null) {
			final String screen_url = modData.getScreen_url();
			if (!screen_url.isEmpty()) {
				Glide.with(mContext).load(screen_url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Values are read at tap time, so changes made to the ModData after the
						// page was built still take effect.
						final String action_title = modData.getAction_title();
						final String action_url = modData.getAction_url();
						final String download_url = modData.getDownload_url();
						final String download_alert = modData.getDownload_alert();
						if ((action_url != null) && !action_url.isEmpty()) {
							// Any value containing http goes to WebActivity; anything else is
							// treated as a package name.
							if (action_url.contains("http") || action_url.contains("https")) {
								Intent intent = new Intent(mContext, WebActivity.class); 
								intent.putExtra("intetn_url",action_url);
								if (action_title != null && !action_title.isEmpty()) {
									intent.putExtra("intent_has_title", true);
									intent.putExtra("intent_title", action_title);
								} else {
									intent.putExtra("intent_has_title", false);
								}
					            mContext.startActivity(intent);
							} else {
								// With an alert text the user confirms first; both buttons cancel
								// the dialog, and only confirm calls OpenAPP.
								if (download_alert != null && !download_alert.isEmpty()) {
									CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
									if (action_title != null && !action_title.isEmpty()) {
										builder.setTitle(action_title);
									}
									builder.setMessage(download_alert);
									builder.setPositiveButton(mContext.getString(R.string.main_confirm),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											OpenAPP(action_url, download_url);
											dialog.cancel();
										}
									}); 
									
									builder.setNegativeButton(mContext.getString(R.string.main_cancel),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											dialog.cancel();
										}
									}); 
									builder.create().show();
								} else {
									OpenAPP(action_url, download_url);
								}
							}
						}
					}
				});
				// Only pages that got an image and a click handler are added to the container.
				container.addView(iv);
			}
		}
		return iv;
	}
	
	/**
	 * action_url is a package name here. If that package has no launch intent, a non-empty
	 * download_url is opened with ACTION_VIEW.
	 */
	private void OpenAPP(final String action_url, final String download_url) {
		PackageManager manager = mContext.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(action_url);
		// With neither a launch intent nor a download_url the tap does nothing.
		if (intent != null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER); 
			mContext.startActivity(intent);
		} else if (download_url != null && !download_url.isEmpty()) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)));
		}
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}
	@Override
	public Parcelable saveState() {
		return super.saveState();
	}
	@Override
	public int getCount() {
		return mModListDatas.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison matches
		// a view to its key.
		return view == object;
	}
	@Override
	 public void destroyItem(ViewGroup container, int position, Object object)  {
		// Removes the view that instantiateItem added for this position.
		container.removeView((View) object);
	}
}

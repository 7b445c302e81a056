/*
 * Hosts one editor for a trip field, chosen by the int extra "edit_trip": partner names, labels
 * picked from a resource array, a guide text, a recommendation text, or a date and time. onCreate
 * shows only the section for that mode, seeds it from the extras "datas" or "data", and wires
 * Cancel and OK. OK switches on the same mode, packs the edited value into a result Intent and
 * finishes. The two inner adapters render mPartners and mLabels and change those lists directly
 * when rows are tapped, so OK reads their state at the moment it is pressed. showDialog appends
 * partner names typed into a pop-up.
 */
package com.zalmerix;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalmerix.params.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTripActivity2 extends BaseActivity {
	
	private final String TAG = this.getClass().getSimpleName();
	private ListView listLabels, listPartners;
	private LinearLayout  datetimeLayout;
	private RelativeLayout partnerLayout, nearLayout;
	/**
	 * Each map holds "label" (a String) and "selected" (a Boolean); a map's list index equals the
	 * label's index in R.array.labels, and those indices are what come in through "datas" and go
	 * back out as "labels".
	 */
	private List<Map> mLabels = new ArrayList<Map>();
	private List<String> mPartners = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ListLabelsAdapter mLabelsAdapter;
	private ListPartnerAdapter mPartnerAdapter;
	private long recordTime;
	private TextView tvTitle, btnCancel, btnOK;
	private EditText editGuide, editThink;
	DatePicker sel_date;
	TimePicker sel_time;
	/**
	 * Written by the picker listeners in time mode only; OK reads the pickers themselves, not
	 * these fields.
	 */
	private int year, month, day, hour, min; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_trip);
		overridePendingTransition (R.anim.push_up_in, R.anim.push_up_out);
		mContext = this;
		initViews();
		Bundle bundle = getIntent().getExtras();
		// Declared final so the OK listener below can switch on the same mode later; a missing
		// extra yields -1.
		final int edit_type = bundle.getInt("edit_trip", -1);
		// Must be assigned before either adapter is attached, because both inflate every row
		// through mInflater in getView.
		mInflater = this.getLayoutInflater();
		switch(edit_type) {
		case 0: // partners
			datetimeLayout.setVisibility(View.GONE);
			editGuide.setVisibility(View.GONE);
			editThink.setVisibility(View.GONE);
			listLabels.setVisibility(View.GONE);
			partnerLayout.setVisibility(View.VISIBLE);
			nearLayout.setVisibility(View.GONE);
			this.findViewById(R.id.addPartner).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog();
				}
			});
			tvTitle.setText(getString(R.string.main_cover_edit_partner));
			mPartners.clear();
			mPartnerAdapter = new ListPartnerAdapter();
			listPartners.setAdapter(mPartnerAdapter);
			bundle = getIntent().getExtras();
			ArrayList<String> partners = bundle.getStringArrayList("datas");
			if(partners != null){
				for(String d : partners) {
					mPartners.add(d);
				}
				mPartnerAdapter.notifyDataSetChanged();
			}
			// The name dialog opens at once, so a first partner can be typed without tapping the
			// add button.
			showDialog();
			
			break;
		case Constants.DO_EDIT_LABELS: // labels
			datetimeLayout.setVisibility(View.GONE);
			partnerLayout.setVisibility(View.GONE);
			editGuide.setVisibility(View.GONE);
			editThink.setVisibility(View.GONE);
			listLabels.setVisibility(View.VISIBLE);
			nearLayout.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.main_cover_edit_label));
			mLabels.clear();
			// Every label starts unselected here; the indices passed in are applied only after
			// this list is built.
			String[] arrayLabels = getResources().getStringArray(R.array.labels);
			for(int i=0; i< arrayLabels.length; i++) {
				Map data = new HashMap();
				data.put("label", arrayLabels[i]);
				data.put("selected", false);
				mLabels.add(data);
			}
			mLabelsAdapter = new ListLabelsAdapter();
			listLabels.setAdapter(mLabelsAdapter);
			// Each passed index switches on the map at that position; an index outside the label
			// array makes mLabels.get throw.
			ArrayList<Integer> labels = bundle.getIntegerArrayList("datas");
			if(labels != null){
				for(Integer d : labels) {
					mLabels.get(d.intValue()).put("selected", true);
				}
			}
			break;
		case Constants.DO_EDIT_GUIDE: // guide
			datetimeLayout.setVisibility(View.GONE);
			editGuide.setVisibility(View.VISIBLE);
			editThink.setVisibility(View.GONE);
			listLabels.setVisibility(View.GONE);
			partnerLayout.setVisibility(View.GONE);
			nearLayout.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.main_cover_edit_descript));
			bundle = getIntent().getExtras();
			String data = bundle.getString("data");
			// Text is trimmed when loaded and again when returned on OK.
			if(data != null) {
				editGuide.setText(data.trim());
			}
			editGuide.setFocusable(true);
			break;
			
		case Constants.DO_EDIT_THINK: // recommendation description
			datetimeLayout.setVisibility(View.GONE);
			editGuide.setVisibility(View.GONE);
			editThink.setVisibility(View.VISIBLE);
			listLabels.setVisibility(View.GONE);
			partnerLayout.setVisibility(View.GONE);
			nearLayout.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.main_cover_site_recommand_descript));
			bundle = getIntent().getExtras();
			data = bundle.getString("data");
			if(data != null) {
				editThink.setText(data.trim());
			}
			// Focus plus a forced soft keyboard lets typing start immediately in this mode.
			editThink.requestFocus();
			InputMethodManager imm1 = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				    imm1.showSoftInput(editThink, InputMethodManager.SHOW_FORCED);
			break;

		case Constants.DO_EDIT_TIME: // date and time
			datetimeLayout.setVisibility(View.VISIBLE);
			editGuide.setVisibility(View.GONE);
			editThink.setVisibility(View.GONE);
			listLabels.setVisibility(View.GONE);
			nearLayout.setVisibility(View.GONE);
			partnerLayout.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.main_cover_site_recordtime_title));
			bundle = getIntent().getExtras();
			long dateTime = bundle.getLong("data");
			// A zero or negative time leaves both pickers at their own defaults with no change
			// listeners attached; OK still reads whatever they show.
			if(dateTime > 0){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dateTime);
				// Calendar months are zero-based like DatePicker's, so the month passes through
				// with no offset.
				sel_date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener(){
					@Override
					public void onDateChanged(DatePicker view, int Y, int M,
							int D) {
						year = Y;
						month = M;
						day = D;
					}
				});
				sel_time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				sel_time.setCurrentMinute(calendar.get(Calendar.MINUTE));
				sel_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
					@Override
					public void onTimeChanged(TimePicker view,
							int hour, int min) {
						EditTripActivity2.this.hour = hour;
						EditTripActivity2.this.min = min;
					}
				});
			}
			
			break;
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sets no result, so the caller receives the default cancelled result.
				EditTripActivity2.this.onBackPressed();
			}
		});
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				switch(edit_type){
				case Constants.DO_EDIT_TIME:
					imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
					Calendar calendar = Calendar.getInstance();
					// OK reads the pickers directly. Cleared first, so the picked minute keeps no
					// seconds or milliseconds of the current clock.
					calendar.clear();
					calendar.set(sel_date.getYear(), sel_date.getMonth(), sel_date.getDayOfMonth(), sel_time.getCurrentHour(), sel_time.getCurrentMinute());
					// Returned in seconds, not milliseconds: a picked moment of 1,500,000,000,000
					// ms is sent as 1,500,000,000.
					data.putLong("time", calendar.getTimeInMillis()/1000);
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					EditTripActivity2.this.finish();
					break;
					
				case 0:
					imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);

					// A new list is built, so the result does not hold the same list object as
					// mPartners.
					ArrayList<String> partners = new ArrayList<String>();
					for(String str : mPartners) {
						partners.add(str);
					}
					data.putStringArrayList("partners", partners);
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					EditTripActivity2.this.finish();
					break;
					
				case Constants.DO_EDIT_LABELS:
					imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
					
					ArrayList<Integer> labels = new ArrayList<Integer>();
					// Indices are collected in ascending order because the loop walks mLabels by
					// position.
					for(int i=0; i< mLabels.size(); i++){
						if((Boolean) mLabels.get(i).get("selected") == true) {
							labels.add(Integer.valueOf(i));
						}
					}
					// Put straight on the Intent instead of through the Bundle used by the other
					// modes.
					intent.putExtra("labels", labels);
					setResult(RESULT_OK, intent);
					EditTripActivity2.this.finish();
					break;
					
				case Constants.DO_EDIT_GUIDE:
					// The guide and recommendation cases return trimmed text under "guide" and
					// "think".
					data.putString("guide", editGuide.getText().toString().trim());
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					EditTripActivity2.this.finish();
					break;
				
				case Constants.DO_EDIT_THINK:
					data.putString("think", editThink.getText().toString().trim());
					intent.putExtras(data);
					setResult(RESULT_OK, intent);
					EditTripActivity2.this.finish();
					break;
				}
			}
		});
	}
	
	/**
	 * Shows a dialog holding a single EditText; confirm appends its text to mPartners and
	 * refreshes the list only when the text is non-empty, and whitespace alone counts because
	 * nothing is trimmed. Both buttons hide the keyboard and dismiss the dialog. On show, both
	 * buttons are enlarged to text size 24 and the soft keyboard is toggled for the new field. It
	 * relies on mPartnerAdapter, which is created only in partner mode.
	 */
	private void showDialog() {
		AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        
        builder.setTitle(getString(R.string.main_cover_edit_partner));
        final EditText partnerEditText = new EditText(mContext); 
        builder.setView(partnerEditText);
        
        
		builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String partner = partnerEditText.getText().toString();
					if(partner.length()>0) {
						mPartners.add(partnerEditText.getText().toString());
						mPartnerAdapter.notifyDataSetChanged();
					}
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(partnerEditText.getWindowToken(), 0);
					dialog.cancel();
				}
			});
		builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(partnerEditText.getWindowToken(), 0);
				dialog.cancel();
			}});
		
		final AlertDialog alert = builder.create();
		
		
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				btnPositive.setTextSize(24);
				Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
				btnNegative.setTextSize(24);
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
					      Context.INPUT_METHOD_SERVICE);			
				imm.toggleSoftInput(0, 0);
			}
		});
		
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden through editGuide's window token, which is the activity window
		// shared by every input in this layout.
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
		
	}

	private void initViews() {
		listLabels = (ListView) findViewById(R.id.listLabels);
		listPartners = (ListView) findViewById(R.id.listPartners);
		datetimeLayout = (LinearLayout)findViewById(R.id.datetimeLayout);
		partnerLayout = (RelativeLayout) findViewById(R.id.partnerLayout);
		nearLayout = (RelativeLayout) findViewById(R.id.nearLayout);
		editGuide = (EditText) findViewById(R.id.editGuide);
		editThink = (EditText) findViewById(R.id.editThink);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnOK = (TextView) findViewById(R.id.btnOK);
		sel_date = (DatePicker) findViewById(R.id.sel_date);
		sel_time = (TimePicker) findViewById(R.id.sel_time);
	}
	
	/**
	 * Renders mLabels as rows with a check mark shown for selected entries; a fresh row is
	 * inflated on every call and convertView is never reused. Tapping a row toggles its entry in
	 * mLabels directly. getItem and getItemId return fixed values that nothing here reads.
	 */
	class ListLabelsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EditTripActivity2.this.mLabels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = EditTripActivity2.this.mInflater.inflate(R.layout.edit_label_item, null);
			((TextView) view.findViewById(R.id.createEditLabelTextView)).setTextSize(18);
			((TextView) view.findViewById(R.id.createEditLabelTextView)).setText((String)(EditTripActivity2.this.mLabels.get(position).get("label")));
			
			final View createEditLabelImageView = view.findViewById(R.id.createEditLabelImageView);
			if((Boolean) EditTripActivity2.this.mLabels.get(position).get("selected") == true) {
				createEditLabelImageView.setVisibility(View.VISIBLE);
			} else {
				createEditLabelImageView.setVisibility(View.GONE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Counts selections before the toggle, then adjusts by one for the new state.
					// Example: with 10 selected, tapping an unselected row gives 11, so that row
					// is switched back off and a toast is shown. Tapping a selected row only
					// lowers the count, so the limit never blocks a deselection.
					int count = 0;
					for( Map map : EditTripActivity2.this.mLabels) {
						if((Boolean) map.get("selected") == true){
							count++;
						}
					}
					if((Boolean) EditTripActivity2.this.mLabels.get(position).get("selected") == true) {
						EditTripActivity2.this.mLabels.get(position).put("selected", false);
						createEditLabelImageView.setVisibility(View.GONE);
						count--;
					} else  {
						EditTripActivity2.this.mLabels.get(position).put("selected", true);
						createEditLabelImageView.setVisibility(View.VISIBLE);
						count++;
					}
					// at most 10 labels may be selected
					if(count > 10) {
						EditTripActivity2.this.mLabels.get(position).put("selected", false);
						createEditLabelImageView.setVisibility(View.GONE);
						Toast.makeText(EditTripActivity2.this.mContext, getString(R.string.main_cover_edit_label_max), Toast.LENGTH_LONG).show();
					}
				}
			});
			return view;
		}

	}
	
	
	/**
	 * Each row has a delete icon that slides the row left and reveals a second delete button. The
	 * row's view id is set to its position as a flag that the row is slid open. Tapping the row
	 * slides it back and clears the flag; tapping the revealed button removes that partner.
	 */
	class ListPartnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EditTripActivity2.this.mPartners.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = EditTripActivity2.this.mInflater.inflate(R.layout.edit_partner_list_item, null);
			final View deleteImageView2 = view.findViewById(R.id.deleteImageView2);
			deleteImageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured when this row was built; notifyDataSetChanged
					// rebuilds the rows, so the remaining partners get fresh positions.
					mPartners.remove(position);
					ListPartnerAdapter.this.notifyDataSetChanged();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "ID" + v.getId());
					
					// NO_ID is -1 and positions start at 0, so any row opened by the delete icon
					// passes this check.
					if(v.getId() != View.NO_ID) {
						// current item is scrolling to left, now we scroll it back.
						View partnerDeleteItemLayout = view.findViewById(R.id.partnerDeleteItemLayout);
						ObjectAnimator scaleXAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.list_item_move_left_back);
						scaleXAnimator.setTarget(partnerDeleteItemLayout);
						scaleXAnimator.start();
						v.setId(View.NO_ID);
					}
					deleteImageView2.setVisibility(View.GONE);
				}
			});
			
			String data = EditTripActivity2.this.mPartners.get(position);
			final View partnerDeleteItemLayout = view.findViewById(R.id.partnerDeleteItemLayout);

			((TextView) view.findViewById(R.id.partnerTextView)).setText(data);
			
			view.findViewById(R.id.deleteImageView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ObjectAnimator scaleXAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.list_item_move_left);
					scaleXAnimator.setTarget(partnerDeleteItemLayout);
					scaleXAnimator.start();
					deleteImageView2.setVisibility(View.VISIBLE);
					// Marks this row as slid open for the row click handler above.
					view.setId(position);
					
				}
			});
			return view;
		}

	}
}

/*
 * Runs a one-screen form that edits a single value, chosen by the integer extra "edit_trip", and
 * hands the edited value back to the caller through setResult. onCreate shows only the panel for
 * that mode, fills it from the "data" or "datas" extra, and wires the cancel and confirm buttons.
 * The confirm handler switches on the same mode and packs the result under a key that differs per
 * mode. Partners and labels live in mPartners and mLabels, which the two inner adapters both read
 * and change, and which the confirm handler reads back when the user accepts.
 */
package com.zalmerix;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *旅遊,贊助商 編輯用表單
 */
 public class EditTripActivity extends BaseActivity {
 	private final String TAG = getClass().getSimpleName();
 	private Context mContext;
 	private ListView listLabels;
 	private ListPartnerAdapter mPartnerAdapter;
 	private RelativeLayout partnerLayout;
 	private LinearLayout datetimeLayout;
 	private RelativeLayout nearLayout;
 	private EditText editGuide;
 	private EditText editThink;
 	private ListView listPartners;
 	private TextView tvTitle;
 	private TextView btnCancel;
 	private TextView btnOK;
 	private LayoutInflater mInflater;
 	private ListLabelsAdapter mLabelsAdapter;
 	private int year;
 	private int month;
 	private int day;
 	private int hour;
 	private int min;
 	private long recordTime;
 	
 	/**
 	 * Each map holds a "label" String and a "selected" Boolean; the list position is the label
 	 * index that confirm sends back.
 	 */
 	private List<Map> mLabels = new ArrayList<>();
 	/**
 	 * Partner names in display order; the add dialog appends to it and the row delete icon removes
 	 * by position.
 	 */
 	private List<String> mPartners = new ArrayList<>();
	DatePicker sel_date;
 	TimePicker sel_time;
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_edit_trip);
 		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
 		mContext = this;
 		initViews();
 		Bundle bundle = getIntent().getExtras();
 		// -1 when the extra is absent.
 		final int edit_type = bundle.getInt("edit_trip", -1);
 		mInflater = getLayoutInflater();
 		//0_贊助商, 1_標籤, 2_詳細內容, 3_到達日期, 5_單日推薦
 		switch(edit_type) {
 			case 0:
 				datetimeLayout.setVisibility(View.GONE);
 				editGuide.setVisibility(View.GONE);
 				editThink.setVisibility(View.GONE);
 				listLabels.setVisibility(View.GONE);
 				partnerLayout.setVisibility(View.VISIBLE);
 				nearLayout.setVisibility(View.GONE);
 				// Partner mode: both this add button and the dialog opened at the end of this case
 				// append to mPartners.
 				findViewById(R.id.addPartner).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						showDialog();
 					}
 				});
 				tvTitle.setText(getString(R.string.main_cover_edit_partner));
 				
 				mPartners.clear();
 				mPartnerAdapter = new ListPartnerAdapter();
 				listPartners.setAdapter(mPartnerAdapter);
 				
 				
 				Bundle partner = getIntent().getExtras();
 				// Names are copied one by one into the just-cleared mPartners, so the list starts
 				// with exactly the caller's entries and later edits work on that list.
 				ArrayList<String> partners = partner.getStringArrayList("datas");
 				if(partners != null) {
 					Iterator<String> itr = partners.iterator();
 					while(itr.hasNext()) {
 						String d = itr.next();
 						mPartners.add(d);
 					}
 					mPartnerAdapter.notifyDataSetChanged();
 				}
 				
 				
 				// Opens the add dialog at once so a new partner can be typed without pressing add
 				// first.
 				showDialog();
 				break;
 			case Constants.DO_EDIT_LABELS:
 				datetimeLayout.setVisibility(View.GONE);
 				partnerLayout.setVisibility(View.GONE);
 				editGuide.setVisibility(View.GONE);
 				editThink.setVisibility(View.GONE);
 				listLabels.setVisibility(View.VISIBLE);
 				nearLayout.setVisibility(View.GONE);
 				tvTitle.setText(getString(R.string.main_cover_edit_label));
 				
 				mLabels.clear();
 				// Every label starts unselected; the indices in "datas" then mark the chosen ones.
 				String[] arrayLabels = getResources().getStringArray(R.array.labels);
 				for(int i = 0; i < arrayLabels.length; i++) {
 					Map<String, Object> data = new HashMap<>();
 					data.put("label", arrayLabels[i]);
 					data.put("selected", false);
 					mLabels.add(data);
 				}
			 	mLabelsAdapter = new ListLabelsAdapter();
				listLabels.setAdapter(mLabelsAdapter);
				
				// Each value is a position in the labels array and must lie within it; for
				// example, 3 marks the fourth label. The adapter is already attached, but rows are
				// drawn after onCreate returns and read the maps then, so these marks still show.
				ArrayList<Integer> labels = bundle.getIntegerArrayList("datas");
				if(labels != null) {
					Iterator<Integer> itr = labels.iterator();
					while(itr.hasNext()) {
						Integer d = itr.next();
						mLabels.get(d).put("selected", true);
					}
				}
 				break;
			case Constants.DO_EDIT_GUIDE:
				datetimeLayout.setVisibility(View.GONE);
				editGuide.setVisibility(View.VISIBLE);
				editThink.setVisibility(View.GONE);
				listLabels.setVisibility(View.GONE);
				partnerLayout.setVisibility(View.GONE);
 				nearLayout.setVisibility(View.GONE);
 				tvTitle.setText(getString(R.string.main_cover_edit_descript));
 				
 				Bundle guide = getIntent().getExtras();
 				String data = guide.getString("data");
 				if(data != null) {
 					editGuide.setText(data.trim());
 				}
 				editGuide.setFocusable(true);
 				break;
 			case Constants.DO_EDIT_TIME:
 				datetimeLayout.setVisibility(View.VISIBLE);
				editGuide.setVisibility(View.GONE);
				editThink.setVisibility(View.GONE);
				listLabels.setVisibility(View.GONE);
 				nearLayout.setVisibility(View.GONE);
 				partnerLayout.setVisibility(View.GONE);
 				tvTitle.setText(getString(R.string.main_cover_site_recordtime_title));
 				
 				Bundle dateTime = getIntent().getExtras();
 				// The value is in seconds, so it is multiplied by 1000 before going to Calendar.
 				// When it is 0 or missing, the pickers are neither set nor given listeners and
 				// keep whatever they started with.
 				long dateTimes = dateTime.getLong("data");
 				Calendar calendar;
 				//等回传时间的时候再初始化
 				if(dateTimes > 0) {
	 				calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dateTimes*1000);
					// The date and time listeners only copy into the year-to-min fields; the
					// confirm handler reads the pickers directly, so those fields do not shape the
					// result.
					sel_date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
							year = newYear;
							month = newMonth;
							day = newDay;
						}
					});
					sel_time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
					sel_time.setCurrentMinute(calendar.get(Calendar.MINUTE));
					sel_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
							hour = hourOfDay;
							min = minute;
						}
					});
 				}
 				break;
 			case Constants.DO_EDIT_THINK:
 				datetimeLayout.setVisibility(View.GONE);
 				editGuide.setVisibility(View.GONE);
 				editThink.setVisibility(View.VISIBLE);
 				listLabels.setVisibility(View.GONE);
 				partnerLayout.setVisibility(View.GONE);
 				nearLayout.setVisibility(View.GONE);
 				tvTitle.setText(getString(R.string.main_cover_site_recommand_descript));
 				String data1 = getIntent().getExtras().getString("data");
 				if(data1 != null) {
 					editThink.setText(data1.trim());
 				}
 				// Focus is moved to editThink before the forced keyboard request, so the keyboard
 				// types into that field.
 				editThink.requestFocus();
 				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editThink, InputMethodManager.SHOW_FORCED);
 				break;
 		}
 		
 		btnCancel.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				onBackPressed();
 			}
 		});
 		// Confirm packs the result by the same mode chosen in onCreate. Each branch calls
 		// setResult before finish so the caller receives the data, and a mode that matches no case
 		// leaves the screen open with nothing set.
 		btnOK.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Intent intent = new Intent();
	 			Bundle data = new Bundle();
	 			//隱藏軟鍵盤
	 			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	 			
 				switch(edit_type) {
 					case 0:
 						imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
 						// A new ArrayList is built because putStringArrayList takes an ArrayList,
 						// while mPartners is declared only as a List.
 						ArrayList<String> partners = new ArrayList<>();
 						for(String str : mPartners) {
 							partners.add(str);
 						}
 						data.putStringArrayList("partners", partners);
 						intent.putExtras(data);
 						setResult(Activity.RESULT_OK, intent);
 						finish();
 						break;
 					case Constants.DO_EDIT_LABELS:
			 				//隐藏软键盘
		 					imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
			 				// Collects the index of every selected label in order; with labels 1
			 				// and 4 selected, the "labels" extra holds [1, 4].
			 				ArrayList<Integer> labels = new ArrayList<>();
			 				for(int i=0; i<mLabels.size(); i++) {
			 					if((Boolean) mLabels.get(i).get("selected")) {
			 						labels.add(i);
			 					}
			 				}
			 				intent.putExtra("labels", labels);
			 				setResult(Activity.RESULT_OK, intent);
		 					finish();
 						break;
					case Constants.DO_EDIT_GUIDE:
						data.putString("guide", editGuide.getText().toString());
						intent.putExtras(data);
						setResult(Activity.RESULT_OK, intent);
						finish();
						break;
 					case Constants.DO_EDIT_TIME:
 						imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
 						
 						Calendar calendar = Calendar.getInstance();
 						// Cleared first, so the picked minute keeps no seconds of the current clock.
 						calendar.clear();
 						calendar.set(sel_date.getYear(), sel_date.getMonth(), sel_date.getDayOfMonth(), sel_time.getCurrentHour(), sel_time.getCurrentMinute());
 						// Turned back into seconds to match the incoming "data" value. Because
 						// seconds and milliseconds were cleared, the millisecond value is a whole
 						// number of minutes and the division leaves no remainder: 90000 ms (1 min
 						// 30 s) could not occur, while 120000 ms becomes 120.
 						data.putLong("time", calendar.getTimeInMillis()/1000);
 						intent.putExtras(data);
						setResult(Activity.RESULT_OK, intent);
						finish();
 						break;
 					case Constants.DO_EDIT_THINK:
						data.putString("think", editThink.getText().toString());
						intent.putExtras(data);
						setResult(Activity.RESULT_OK, intent);
						finish();
 						break;
 				}
 			}
 		});
 	}
 	
 	/**
 	 * Builds an input dialog around a plain EditText. Confirm appends the text to mPartners when
 	 * it has at least one character (spaces count, as nothing is trimmed). Both buttons hide the
 	 * keyboard before closing.
 	 */
 	private void showDialog() {
 		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
 		builder.setTitle(getString(R.string.main_cover_edit_partner));
 		final EditText partnerEditText = new EditText(mContext);
 		builder.setView(partnerEditText);
 		
 		
 		builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				String partner = partnerEditText.getText().toString();
 				if(partner.length() > 0) {
	 				mPartners.add(partnerEditText.getText().toString());
	 				mPartnerAdapter.notifyDataSetChanged();
 				}
 				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(partnerEditText.getWindowToken(), 0);
				dialog.cancel();
 			}
 		});
 		builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener(){
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(partnerEditText.getWindowToken(), 0);
 				dialog.cancel();
 			}
 		});
 		final AlertDialog alert = builder.create();
 		// The button lookups wait for onShow because AlertDialog creates its buttons only when it
 		// is shown. The keyboard is toggled here so it appears together with the dialog.
 		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				btnPositive.setTextSize(24);
				Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
				btnNegative.setTextSize(24);
				//強制出現軟鍵盤
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,0);
			}
		});
 		alert.show();
 	}
 	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden through editGuide's window token; any view in this window would
		// serve, since the token belongs to the window, which lets this work in every mode.
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editGuide.getWindowToken(), 0);
	}
 	private void initViews() {
 		listLabels = (ListView) findViewById(R.id.listLabels);
 		listPartners = (ListView) findViewById(R.id.listPartners);
 		datetimeLayout = (LinearLayout) findViewById(R.id.datetimeLayout);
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
 	 * Draws one row per label, with a check mark when selected; tapping a row toggles it, with at
 	 * most 10 labels selected at once.
 	 */
 	class ListLabelsAdapter extends BaseAdapter {
 		
 		
 		public ListLabelsAdapter() {
 		}
 		
 		public int getCount() {
			return mLabels.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row's
			// listener keeps its own position and mark view, with no reuse across positions.
			View view = mInflater.inflate(R.layout.edit_label_item, null);
			((TextView)view.findViewById(R.id.createEditLabelTextView)).setTextSize(18);
			((TextView)view.findViewById(R.id.createEditLabelTextView)).setText((String)mLabels.get(position).get("label"));
			final View createEditLabelImageView = view.findViewById(R.id.createEditLabelImageView);
			if((Boolean)mLabels.get(position).get("selected")) {
				createEditLabelImageView.setVisibility(View.VISIBLE);
			} else {
				createEditLabelImageView.setVisibility(View.GONE);
			}
			
			
			
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Counts the selections before the tap, then adjusts by one for the toggle.
					// For example, with 10 already selected, tapping an unselected row gives 11,
					// which is over the limit, so that row is set back to unselected and the
					// max-label toast shows; deselecting a row lowers the count.
					int cnt = 0;
					for(Map map : mLabels) {
						if((Boolean) map.get("selected")) {
							cnt++;
						}
					}
					
					if((Boolean) mLabels.get(position).get("selected")) {
						mLabels.get(position).put("selected", false);
						createEditLabelImageView.setVisibility(View.GONE);
						cnt--;
					} else {
						mLabels.get(position).put("selected", true);
						createEditLabelImageView.setVisibility(View.VISIBLE);
						cnt++;
					}
					if(cnt > 10) {
						mLabels.get(position).put("selected", false);
						createEditLabelImageView.setVisibility(View.GONE);
						Toast.makeText(mContext, getString(R.string.main_cover_edit_label_max), Toast.LENGTH_LONG).show();
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Shows partner names with a two-step delete: the first icon slides the row open and reveals a
	 * second icon, and tapping that second icon removes the entry.
	 */
	class ListPartnerAdapter extends BaseAdapter {
		public ListPartnerAdapter() {
		}
		
		public int getCount() {
			return mPartners.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.edit_partner_list_item, null);
			final View deleteImageView2 = view.findViewById(R.id.deleteImageView2);
			deleteImageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing by position and refreshing re-inflates every row, so all rows lose
					// their open state and positions line up with mPartners again.
					mPartners.remove(position);
					notifyDataSetChanged();
				}
			});
			// The row's view id doubles as an open flag: the first delete icon sets it to the row
			// position, and a tap on an open row slides it back and resets it to NO_ID. Row 0
			// still counts as open, because NO_ID is -1, not 0.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "ID" + v.getId());
					if(v.getId() != View.NO_ID) {
						final View partnerDeleteItemLayout = view.findViewById(R.id.partnerDeleteItemLayout);
						ObjectAnimator scaleXAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.list_item_move_left_back);
						scaleXAnimator.setTarget(partnerDeleteItemLayout);
						scaleXAnimator.start();
						v.setId(View.NO_ID);
					}
					// Runs on every row tap, so the remove icon is hidden even when the row was
					// not open.
					deleteImageView2.setVisibility(View.GONE);
				}
			});
			//設定想要顯示在 ListVew 裡的資料內容
			String data = mPartners.get(position);
			
			// Looked up once here so the first delete icon's listener can animate this row's
			// layout.
			final View partnerDeleteItemLayout = view.findViewById(R.id.partnerDeleteItemLayout);
			
			((TextView) view.findViewById(R.id.partnerTextView)).setText(data);
			view.findViewById(R.id.deleteImageView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ObjectAnimator scaleXAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.list_item_move_left);
					scaleXAnimator.setTarget(partnerDeleteItemLayout);
					scaleXAnimator.start();
					deleteImageView2.setVisibility(View.VISIBLE);
					// Marks this row as open by giving it its position as an id, which the row tap
					// handler checks before sliding it back.
					view.setId(position);
				}
			});
			return view;
		}
	}
}

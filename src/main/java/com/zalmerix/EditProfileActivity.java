/*
 * Shows a single-field editor for one profile value and hands the edited value back to the
 * launching activity as the string extra "profile_content" with RESULT_OK. The launching intent
 * picks the field through the int extra "edit_profile" and may pass the current value as "data".
 * onCreate uses that type to set the title, hint and length cap of the text box, or shows a date
 * picker for the birthday. The OK handler switches on the same type to check and package the
 * result. Cancel and back close the screen without setting a result and hide the soft keyboard.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Constants;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity implements MyResponseHandler{
    private final String TAG = getClass().getSimpleName();
    /**
     * Length caps for the text box: 15 characters for nickname, motto, favourite city and dream;
     * 20 for name, ID and phone; 100 for address.
     */
    private static final int MAX_LENGTH_0 = 15;
    private static final int MAX_LENGTH_1 = 20;
    private static final int MAX_LENGTH_2 = 100;
    private EditText editContent;
    private int trip_id;
    private int accountType;
    private SharedPreferences app_settings;
    private String mSession_info;
    private TextView tvTitle;
    private TextView btnCancel;
    private TextView btnOK;
    private LayoutInflater mInflater;
    private Context mContext;
    private LinearLayout datetimeLayout;
    /**
     * Set by the date-change listener in the birthday case; the OK handler reads the picker
     * directly instead of these fields.
     */
    private int year;
    private int month;
    private int day;
    DatePicker sel_date;
    RelativeLayout loadingLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        mContext = this;
        // Must run before the switch below, which uses the view fields that initViews assigns.
        initViews();
        final Bundle bundle = getIntent().getExtras();
        // -1 matches no case, so with a missing type the views keep their layout defaults and OK
        // does nothing.
        final int edit_type = bundle.getInt("edit_profile", -1);
        // May be null; each text case only pre-fills the box when it is not.
        String data = bundle.getString("data");
        mInflater = getLayoutInflater();
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // Hidden at start; nothing else in this class shows it again.
        loadingLayout.setVisibility(RelativeLayout.GONE);
        InputFilter[] FilterArray;

        switch(edit_type) {
            case Constants.DO_EDIT_NICKNAME: //nickname
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_hint));
                // A LengthFilter limits how many characters the box accepts, so text cannot grow
                // past the cap for this field.
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_0);
                editContent.setFilters(FilterArray);
                tvTitle.setText(getString(R.string.setting_nickname));
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                // Focus is requested first so the keyboard that toggleSoftInput opens types into
                // the text box.
                imm.toggleSoftInput(0, 0);
                break;
            case Constants.DO_EDIT_MOTTO: //motto
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_hint));
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_0);
                editContent.setFilters(FilterArray);
                tvTitle.setText(getString(R.string.setting_motto));
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
            case Constants.DO_EDIT_FAVOR_CITY: //favorite city
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_hint));
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_0);
                editContent.setFilters(FilterArray);
                tvTitle.setText(getString(R.string.setting_favoroite_city_title));
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
            case Constants.DO_EDIT_DREAM: //dream
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_hint));
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_0);
                editContent.setFilters(FilterArray);
                tvTitle.setText(getString(R.string.setting_my_dream_title));
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
            // Name, ID and phone share the 20-character cap but each has its own hint and title.
            case Constants.DO_EDIT_NAME: //modify name
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_change_name_hint));
                tvTitle.setText(getString(R.string.setting_change_name_title));
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_1);
                editContent.setFilters(FilterArray);
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
            case Constants.DO_EDIT_ID: //modify id
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_1);
                editContent.setFilters(FilterArray);
                editContent.setHint(getString(R.string.setting_change_id_hint));
                tvTitle.setText(getString(R.string.setting_change_id_title));
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
            // Hides the text box and shows the date picker instead; no keyboard is opened for this
            // case.
            case Constants.DO_EDIT_BIRTHDAY: //datetime
                datetimeLayout.setVisibility(View.VISIBLE);
                editContent.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.setting_change_birthday_title));

                String dateTimes = getIntent().getExtras().getString("data");
                // "0000-00-00" and an empty string mean no stored birthday, so the picker keeps
                // its default date and no change listener is attached.
                if(!dateTimes.equals("0000-00-00") && !dateTimes.isEmpty()){
                    Calendar calendar = Calendar.getInstance();
                    // The pattern must match the one used when the result is formatted on OK, so a
                    // value read back here round-trips.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    ParsePosition pos = new ParsePosition(0);
                    Date stringDate = sdf.parse(dateTimes, pos);
                    calendar.setTime(stringDate);
                    // Calendar months run from 0, the same as DatePicker, so no offset is applied.
                    // For "1990-05-07", MONTH is 4 and the picker shows 7 May 1990.
                    sel_date.init(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            new DatePicker.OnDateChangedListener() {
                                @Override
                                public void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
                                    year = newYear;
                                    month = newMonth;
                                    day = newDay;
                                }
                            });
                }
                break;
            case Constants.DO_EDIT_TEL:     //phone
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_change_phone_hint));
                tvTitle.setText(getString(R.string.setting_change_phone_title));
                FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_1);
                editContent.setFilters(FilterArray);
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;

            case Constants.DO_EDIT_ADDR:     //address
                datetimeLayout.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                editContent.setHint(getString(R.string.setting_change_address_hint));
                tvTitle.setText(getString(R.string.setting_change_address_title));
                FilterArray = new InputFilter[1];
                // The address gets the longest cap of the fields.
                FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_2);
                editContent.setFilters(FilterArray);
                if(data!=null) {
                    editContent.setText(data);
                }
                editContent.requestFocus();
                imm.toggleSoftInput(0, 0);
                break;
        }
        // Cancel goes through onBackPressed, so it also hides the keyboard and sets no result.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Builds a fresh result each time OK is pressed; the screen only closes once a value
        // passes its checks.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                // Uses the final edit_type captured from onCreate, so the value is checked and
                // packaged the same way the screen was set up.
                switch(edit_type){
                    case Constants.DO_EDIT_NICKNAME: //check if there is a filter word
                        String[] nicknameFilter = mContext.getResources().getStringArray(R.array.nickname_filter);
                        List<String> nicknameFilterList = Arrays.asList(nicknameFilter);
                        String nickName = editContent.getText().toString();
                        // Rejects the nickname if it equals a word in the nickname_filter array or
                        // contains one. If the list holds "abc", both "abc" and "xabcx" are
                        // rejected.
                        boolean filter = nicknameFilterList.contains(nickName);
                        if(!filter)
                        {
                            for(String filterWord : nicknameFilterList)
                            {
                                if(nickName.contains(filterWord))
                                {
                                    filter = true;
                                    break;
                                }
                            }
                        }
                        // A rejected nickname shows a toast and breaks out, leaving the screen
                        // open for another try.
                        if(filter)
                        {
                            Toast.makeText(getBaseContext(), getString(R.string.error_invalid_nickname), Toast.LENGTH_LONG).show();
                            break;
                        }
                    // An accepted nickname has no break before this point, so it falls through
                    // into the shared text case below and is returned like the others.
                    case Constants.DO_EDIT_MOTTO:
                    case Constants.DO_EDIT_FAVOR_CITY:
                    case Constants.DO_EDIT_DREAM:
                    case Constants.DO_EDIT_NAME:
                    case Constants.DO_EDIT_ID:
                    case Constants.DO_EDIT_TEL:
                    case Constants.DO_EDIT_ADDR:
                            // Every text field returns its raw text under the same key; the caller
                            // tells fields apart by the type it launched with.
                            data.putString("profile_content", editContent.getText().toString());
                            intent.putExtras(data);
                            setResult(RESULT_OK, intent);
                            finish();
                        break;
                    case Constants.DO_EDIT_BIRTHDAY:
                        Calendar calendar = Calendar.getInstance();
                        // Reads the picker's current date, whether or not it was set up from
                        // "data". The month is 0-based here as well.
                        calendar.set(sel_date.getYear(), sel_date.getMonth(), sel_date.getDayOfMonth());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // With 1990 / month 4 / day 7 on the picker this gives "1990-05-07", the
                        // same format parsed in onCreate.
                        String strDate = sdf.format(calendar.getTime());
                        data.putString("profile_content", strDate);
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                        // Last case in the switch, so no break is needed.
                        finish();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Closes the activity first, then hides the keyboard using the text box's window token,
        // even when the birthday picker was the visible control.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
    }

    /**
     * Binds the views shared by every edit type; both the text box and the date picker exist in
     * the layout, and onCreate shows only one of them.
     */
    private void initViews(){
        datetimeLayout = (LinearLayout) findViewById(R.id.datetimeLayout);
        editContent = (EditText) findViewById(R.id.editContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnOK = (TextView) findViewById(R.id.btnOK);
        sel_date = (DatePicker) findViewById(R.id.sel_date);
    }
    /**
     * Empty body, so any error code passed here is ignored.
     */
    @Override
    public void errorHandler(int errorcode) {

    }
    /**
     * Empty body; this screen returns its result through setResult rather than through this
     * callback.
     */
    @Override
    public void resultHandler(int taskType, String result){

    }

    /**
     * Empty body; the result string and image view passed here are not used.
     */
    @Override
    public void resultHandler(int taskType, String result, ImageView v) {

    }
}

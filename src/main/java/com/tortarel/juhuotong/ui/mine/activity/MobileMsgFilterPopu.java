/*
 * Filter popup for the SMS record list that shows the fields of a MsgListRequestBean and lets the
 * user edit the date range, phone number, keyword and sent/failed status. It hands the result to
 * an OnCommitListener. bindData must be called before a commit, since it stores the caller's bean
 * and a commit writes the edited values back into that same object. Dates come from two sources,
 * the preset radio buttons and a DatePickerWindow, and setDateCheck keeps the radio group in step
 * with the current range. The noCheck flag stops the radio callback from overwriting a range the
 * picker just chose. Reset sends a fresh bean instead of the edited one.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.popu.BasePopu;
import com.tortarel.juhuotong.ui.mine.bean.MsgListRequestBean;

public class MobileMsgFilterPopu extends BasePopu {
    private RadioGroup mDateRadioGroup;
    private EditText mMobileEdit, mKyeEdit;
    private View mPickDateBtn;
    private CheckBox mSentBox, mFailBox;
    private TextView mDateText;
    private Button resetBtn;
    private Button commitBtn;
    DatePickerWindow datePickerWindow;
    private MsgListRequestBean mRequestModel;
    private String mStartDate;
    private String mEndDate;
    boolean noCheck=false;//为true时日期单选监听不更新日期；由datepicker选择日期时设为true，setDateCheck后恢复为false

    public MobileMsgFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getAniId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_mobile_msg_filter;
    }

    @Override
    protected void initView() {
        mDateRadioGroup = (RadioGroup) findViewById(R.id.group);
        mMobileEdit = findViewById(R.id.ed_mobile);
        mKyeEdit = findViewById(R.id.ed_key);
        mPickDateBtn = findViewById(R.id.layout_date_pick);
        mSentBox = findViewById(R.id.box_sent);
        mFailBox = findViewById(R.id.box_fail);
        mPickDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        mDateText = findViewById(R.id.tv_date);

        resetBtn = findViewById(R.id.btn_reset);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
                mEasyPopup.dismiss();
            }
        });

        commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
                mEasyPopup.dismiss();
            }
        });
        mDateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Returns at once while noCheck is set, so a check made by setDateCheck after a
                // picker selection keeps the picker's range; otherwise the preset below is
                // applied.
                if(noCheck==false){
                    noCheck=false;
                }else{
                    return;
                }
                // Offsets given to getNextDay are relative to today: the week preset spans -6 to 0
                // (seven days inclusive) and the month preset -29 to 0 (thirty days). No case
                // matches the -1 id that clearCheck reports, so the dates stay as they are and
                // only the text is refreshed.
                switch (checkedId) {
                    case R.id.btn_today:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_yesterday:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                        break;
                    case R.id.btn_curweek:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                    case R.id.btn_month:
                        mStartDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                        mEndDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                        break;
                }
                mDateText.setText(mStartDate + " ~ " + mEndDate);
            }
        });
    }

    private void doCommit() {
        if (onCommitListener != null) {
            fillRequestModel();
            // mRequestModel is the object given to bindData, so the listener receives the caller's
            // own bean, now changed in place.
            onCommitListener.onCommit(mRequestModel);
        }
    }

    private void fillRequestModel() {

        mRequestModel.begin_date = mStartDate;
        mRequestModel.end_date = mEndDate;
        mRequestModel.mobile = mMobileEdit.getText().toString();
        mRequestModel.msg = mKyeEdit.getText().toString();
        // Exactly one checked box picks that status (failed only 2, sent only 1); both or neither
        // give 0.
        if (mFailBox.isChecked() && !mSentBox.isChecked()) {
            mRequestModel.status = 2;
        } else if (!mFailBox.isChecked() && mSentBox.isChecked()) {
            mRequestModel.status = 1;
        } else {
            mRequestModel.status = 0;
        }
    }

    private void doReset() {
        // The bound bean is replaced with a new default one and committed even if nothing was
        // edited; the on-screen fields are refilled only by the next bindData.
        mRequestModel = new MsgListRequestBean();
        if (onCommitListener != null) {
            onCommitListener.onCommit(mRequestModel);
        }
    }

    public void bindData(MsgListRequestBean model) {
        this.mRequestModel = model;
        mStartDate=model.begin_date;
        mEndDate=model.end_date;
        // setDateCheck calls equals on the start and end dates, so model.begin_date and end_date
        // must be non-null here.
        setDateCheck();
        mDateText.setText(model.begin_date + " ~ " + model.end_date);
        mMobileEdit.setText(model.mobile);
        mKyeEdit.setText(model.msg);
        // Status 0 checks both boxes, so a commit made with neither box checked also comes back
        // with both checked on the next bind.
        mSentBox.setChecked(mRequestModel.status == 0 || mRequestModel.status == 1);
        mFailBox.setChecked(mRequestModel.status == 0 || mRequestModel.status == 2);
    }

    private void showDatePickerWindow() {
        // The picker window is created once and reused; initDate runs after show on every open,
        // preloading the current range.
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(activity, new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String startDate, String endDate) {
                    // noCheck is raised before setDateCheck so the radio callback it may trigger
                    // returns early; setDateCheck lowers it again at its end.
                    noCheck=true;
                    mDateText.setText(startDate + " ~ " + endDate);
                    mStartDate = startDate;
                    mEndDate = endDate;
                    setDateCheck();
                }
            });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mStartDate, mEndDate);
    }

    /**
     * Checks the preset whose range equals the current dates exactly, e.g. yesterday to yesterday
     * checks btn_yesterday, and clears the group when none matches, as for a three-day range.
     */
    private void setDateCheck() {
        if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_today);

        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, -1))) {
            mDateRadioGroup.check(R.id.btn_yesterday);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -6)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_curweek);
        } else if (mStartDate.equals(DateUtil.getNextDay(DateUtil.YMD, -29)) && mEndDate.equals(DateUtil.getNextDay(DateUtil.YMD, 0))) {
            mDateRadioGroup.check(R.id.btn_month);
        } else {
            mDateRadioGroup.clearCheck();
        }
        noCheck=false;
    }

    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(MsgListRequestBean params);
    }
}

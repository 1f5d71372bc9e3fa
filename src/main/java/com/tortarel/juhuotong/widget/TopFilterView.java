/*
 * Horizontal bar of filter tabs built from TopFilterModel items, where tapping a tab opens a
 * drop-down chosen by the item's filterEnum: a single-choice list, a date-range list that can open
 * a custom date picker, or a multi-check list. clickView remembers the last tapped tab, and every
 * popup callback writes its result into that tab's model (checkItem or checkArray), updates its
 * label and forwards the result to onItemClickListener. A tab is marked selected while its popup
 * is open, and on dismiss the selection is worked out again from the model. setDimView must be
 * called before a popup is first built, because dimView is only handed over when a popup is
 * created.
 */
package com.tortarel.juhuotong.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.home.model.MulCheckModel;
import com.tortarel.juhuotong.ui.home.model.TopFilterModel;
import com.tortarel.juhuotong.ui.home.popu.DropMenuPopu;
import com.tortarel.juhuotong.ui.home.popu.MulCheckPopu;

import java.util.ArrayList;
import java.util.List;

public class TopFilterView extends LinearLayout {

    /**
     * Built again on every show, so it is never reused.
     */
    DropMenuPopu mSingleChoosePopu; //单选
    /**
     * Cached together with mDateChooseModel and rebuilt only when a different model instance is
     * tapped.
     */
    DropMenuPopu mDateChoosePopu; //时间range选择
    private TopFilterModel mDateChooseModel; //时间range选择对应的筛选项
    /**
     * Created once on first use and reused for every custom-range request.
     */
    DatePickerWindow datePickerWindow; //自定义时间选择器
    /**
     * Last accepted custom range, used to preset the picker when it opens again; both are null
     * until a range is accepted.
     */
    private String mStartDate, mEndDate; //自定义时间的开始结束日期
    /**
     * One instance shared by all multi-choice tabs; its commit listener reads clickView when it
     * fires, not when it was built.
     */
    private MulCheckPopu mMulChoosePopu; //多选
    OnCommitListener onItemClickListener;
    private ViewGroup dimView;
    private View clickView;

    public TopFilterView(Context context) {
        this(context,null);
    }

    public TopFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    /**
     * Appends one tab per model without removing existing children, so a second call adds tabs
     * after the old ones. Each tab is 50dp high, converted with dip2px, and has weight 1.
     */
    public void setData(ArrayList<TopFilterModel> data){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TopFilterModel filterModel : data) {
            View view = inflater.inflate(R.layout.item_top_filter, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dip2px(getContext(),50));
            lp.weight = 1;
            view.setLayoutParams(lp);
            TextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setText(filterModel.titleText);
            addView(view);
            // The model is kept in the tag, and the click handler and the later methods read it
            // back from there.
            view.setTag(filterModel);
            view.setOnClickListener(onClickListener);
        }
    }

    public void setDimView(ViewGroup dimView) {
        this.dimView = dimView;
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clickView = v;
            TopFilterModel item = (TopFilterModel)v.getTag();
            switch (item.filterEnum){
                case MUL_CHOOSE:
                    // An empty or null list opens no popup; instead the listener gets the model
                    // itself, with a message string as the name.
                    if(item.itemArray != null && !item.itemArray.isEmpty()){
                        showMulChoosePopu();
                    }else{
                        if(onItemClickListener!=null)
                            onItemClickListener.onCommit(item,"无可选数据");
                    }
                    break;
                case SINGE_CHOOSE:
                    showSingleChoosePopu(item);
                    break;
                case CHOOSE_DATE:
                    // A date tab without options gets the default presets, stored in the model so
                    // they are kept for later clicks.
                    if(item.itemArray == null){
                        item.itemArray = getDefaultDataArray();
                    }
                    showDateChoosePopu(item);
                    break;
            }
        }
    };

    /**
     * The last entry must stay exactly "自定义", because the date popup compares against that text to
     * open the picker.
     */
    ArrayList<String> getDefaultDataArray(){
        ArrayList<String > dateArray = new ArrayList<>();
        dateArray.add("今天");
        dateArray.add("昨天");
        dateArray.add("近7天");
        dateArray.add("近30天");
        dateArray.add("自定义");
        return dateArray;
    }

    /**
     * Reopens the popup only when the given model equals the tag of the last tapped tab; otherwise
     * it does nothing.
     */
    public void bindItemDataAndShow(TopFilterModel model){
        if(clickView != null && clickView.getTag().equals(model)){
            clickView.callOnClick();
        }
    }

    /**
     * Stores the shown text as checkItem, so the popup shows it as checked next time; for a custom
     * range that text is the "MM.dd-MM.dd" label.
     */
    private void setClickViewContent(String showString){
        if(clickView != null){
            TextView tvContent = clickView.findViewById(R.id.tv_content);
            TopFilterModel item = (TopFilterModel)clickView.getTag();
            item.checkItem = showString;
            if(tvContent!=null)
                tvContent.setText(showString);
        }
    }

    //根据当前选择结果更新选中状态
    public void setClickViewFocus(boolean bigFocus){
        // With true the tab is forced to selected while a popup shows; with false the state is
        // worked out from the model. For a single choice with items [全部, A, B], checkItem 全部 is
        // index 0, so the tab is not selected, while A selects it; with one item or fewer, any
        // non-null checkItem selects it.
        if(clickView != null){
            if(bigFocus){
                clickView.setSelected(true);
                return;
            }
            TopFilterModel item = (TopFilterModel)clickView.getTag();
            switch (item.filterEnum){
                case MUL_CHOOSE:
                    clickView.setSelected(item.checkArray != null && item.checkArray.size()>0);
                    break;
                case CHOOSE_DATE:
                    // A null checkItem or defaultCheckItem counts as not filtered.
                    clickView.setSelected(!(item.checkItem == null || item.defaultCheckItem == null || item.checkItem.equals(item.defaultCheckItem)));
                    break;
                case SINGE_CHOOSE:
                    clickView.setSelected(!(item.checkItem == null || (item.itemArray != null && item.itemArray.size()>1 && item.checkItem != null && item.itemArray.indexOf(item.checkItem) == 0)));
                    break;
            }
        }
    }

    public void showSingleChoosePopu(TopFilterModel item) {
        if(item==null || item.itemArray == null)
            return;
        // The popup is anchored to the whole bar, not to the tapped tab.
        mSingleChoosePopu = new DropMenuPopu(scanForActivity(getContext()));
        mSingleChoosePopu.addDimView(dimView);
        String[] stringItems = new String[item.itemArray.size()];
        mSingleChoosePopu.initItems(item.itemArray.toArray(stringItems));
        mSingleChoosePopu.setTag(item.flag);
        mSingleChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
            @Override
            public void onItemClick(String value, String flagName) {
                // A selection is recorded only when a listener is set; without one, the tab label
                // and checkItem stay unchanged.
                if (onItemClickListener != null) {
                    setClickViewContent(value);
                    onItemClickListener.onCommit(value, flagName);
                }
            }
        });
        mSingleChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setClickViewFocus(false);
            }
        });
        mSingleChoosePopu.setCheckItem(item.checkItem);
        mSingleChoosePopu.showAsDropDown(TopFilterView.this);
        setClickViewFocus(true);
    }

    public void showDateChoosePopu(TopFilterModel item) {
        String checkItem = item.checkItem;
        // Switching between two date tabs rebuilds the popup each time, because the model instance
        // changes.
        if (mDateChoosePopu == null || mDateChooseModel != item) {
            mDateChooseModel = item;
            mDateChoosePopu = new DropMenuPopu(scanForActivity(getContext()));
            mDateChoosePopu.addDimView(dimView);
            String[] stringItems = new String[item.itemArray.size()];
            mDateChoosePopu.initItems(item.itemArray.toArray(stringItems));
            mDateChoosePopu.setTag(item.flag);
            mDateChoosePopu.setOnItemClickListener(new DropMenuPopu.onItemClickListener() {
                @Override
                public void onItemClick(String value, String flagName) {
                    // The custom entry opens the picker instead of committing; the result arrives
                    // later through the picker's callback.
                    if (value.equals("自定义")) {
                        showDatePickerWindow();
                    } else if (onItemClickListener != null) {
                        setClickViewContent(value);
                        onItemClickListener.onCommit(value, flagName);
                    }
                }
            });
            mDateChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setClickViewFocus(false);
                }
            });
        }
        // A custom-range label such as "MM.dd-MM.dd" contains a dash, so it is mapped back to the
        // custom entry to be shown as checked.
        if(checkItem.contains("-")){//is contain date
            checkItem = "自定义";
        }
        mDateChoosePopu.setCheckItem(checkItem);
        mDateChoosePopu.showAsDropDown(TopFilterView.this);
        setClickViewFocus(true);
    }

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // Both initial dates come from DateUtil.getNextDay with offset 0.
            datePickerWindow = new DatePickerWindow(scanForActivity(getContext()),
                    DateUtil.getNextDay(DateUtil.YMD, 0), DateUtil.getNextDay(DateUtil.YMD, 0),
                    new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String startDate, String endDate) {
                            long day = DateUtil.getDiscrepantDays(startDate, endDate);
                            // The limit is 365 * 2 + 1 = 731; any span above it shows a toast and
                            // keeps the previous range.
                            if (day > 365 * 2 + 1) { //不能超过2年
                                ToastUtil.getInstance().showToast("时间跨度不能超过2年");
                                return;
                            }

                            mStartDate = startDate;
                            mEndDate = endDate;
                            if (onItemClickListener != null) {
                                // The listener receives both dates joined by a pipe, for example
                                // "start|end", under the name 自定义时间.
                                onItemClickListener.onCommit(startDate + "|" + endDate, "自定义时间");
                            }
                            // For a ten-character date, the dashes become dots and substring(5,
                            // 10) keeps "MM.dd". The end date is cut with the start date's length,
                            // so both must have the same length. Unlike the list branches, the
                            // label is updated even when no listener is set.
                            String showText = startDate.replace("-", ".").substring(5, startDate.length()) + "-" + endDate.replace("-", ".").substring(5, startDate.length());
                            setClickViewContent(showText);
                        }
                    });

            datePickerWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setClickViewFocus(false);
                }
            });
        }
        datePickerWindow.show();
        // On the first open both values are null, because no range has been accepted yet.
        datePickerWindow.initDate(mStartDate, mEndDate);
    }


    /**************************************************多选************************************************/
    private void showMulChoosePopu() {
        // Checked states are rebuilt from checkArray on each show, so the shared popup shows this
        // tab's current choice.
        TopFilterModel item = (TopFilterModel) clickView.getTag();
        ArrayList<MulCheckModel> models = new ArrayList<>();
        if(item != null && item.itemArray !=null){
            for (String datum : item.itemArray) {
                boolean check = false;
                if(item.checkArray!=null && item.checkArray.contains(datum)){
                    check = true;
                }
                models.add(new MulCheckModel(datum,null,check));
            }
        }
        if (mMulChoosePopu == null) {
            mMulChoosePopu = new MulCheckPopu(scanForActivity(getContext()));
            mMulChoosePopu.addDimView(dimView);
            mMulChoosePopu.setOnCommitListener(new OnCommitListener() {
                @Override
                public void onCommit(Object data, String name) {
                    TopFilterModel item = (TopFilterModel) clickView.getTag();
                    // checkArray is replaced by a new list, so null data leaves it empty and the
                    // tab is not selected after dismiss. The tab label is never changed for a
                    // multi choice.
                    item.checkArray = new ArrayList<>();
                    if(data != null){
                        List<MulCheckModel> current = (List<MulCheckModel>)data;
                        for (MulCheckModel datum : current) {
                            item.checkArray.add(datum.text);
                        }
                    }
                    if(onItemClickListener !=null)
                        onItemClickListener.onCommit(item.checkArray,name);
                }
            });
            mMulChoosePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setClickViewFocus(false);
                }
            });
        }
        // The flag and models are set again on each show, because the same popup serves every
        // multi-choice tab.
        mMulChoosePopu.setFlag(item.flag);
        setClickViewFocus(true);
        mMulChoosePopu.setModels(models);
        mMulChoosePopu.showAsDropDown(TopFilterView.this);
    }

    /**
     * Follows the chain of ContextWrapper base contexts until it reaches an Activity, and returns
     * null if it finds none.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}

/*
 * Shows a horizontal strip of selectable day, week or month ranges, or a custom range picked in a
 * date window, and reports each chosen range to one OnDateChooseListener as a mode code plus begin
 * and end date strings. A drop-down menu switches the mode, and initDaysDate, initWeekDate or
 * initMonthDate rebuild the strip so that its last entry sits at offset zero and shows at the
 * right edge. TYPE, the adapter's checkPosition and its lastCheckBox are shared by the builders,
 * the item click handler and initData. initData restores a saved mode, checked index and scroll
 * offset, and pairs with getCheckPosition, getScrollOffset and TYPE.
 */
package com.tortarel.juhuotong.ui.home.activity.report;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.wheelpicker.DatePickerWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.ui.home.adapter.HorDateAdapter;
import com.tortarel.juhuotong.ui.home.model.report.DateModel;
import com.tortarel.juhuotong.ui.home.popu.DropMenu2Popu;

import java.util.ArrayList;
import java.util.List;

public class HorDateView extends LinearLayout {
    private TextView mDateText;
    private RecyclerView mRecycleView;
    private TextView mCustomDate;
    /**
     * Item counts per mode; with offsets of i - MAX + 1, the day strip spans offsets -365 to 0,
     * weeks -54 to 0 and months -11 to 0.
     */
    private int MAX_DAYS = 366;
    private int MAX_WEEKS = 55;
    private int MAX_MONTHS = 12;
    /**
     * Mode code sent to the listener and read by initData; this class only sets it to Day, Week,
     * Month or Custom.
     */
    public String TYPE = "Day";
    private HorDateAdapter mAdapter;
    DatePickerWindow datePickerWindow;
    /**
     * Last accepted custom range, handed back to the picker so reopening it shows that range; both
     * stay null until a range is accepted.
     */
    private String mStartDate;
    private String mEndDate;
    DropMenu2Popu mDateSortPopu;
    OnDateChooseListener onDateChooseListener;

    public HorDateView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HorDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HorDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_hor_date, this);
        mDateText = findViewById(R.id.tv_date);
        mRecycleView = findViewById(R.id.rv_date_hor);
        mCustomDate = findViewById(R.id.tv_custom_date);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        // Stacking from the end anchors items to the right edge, so the newest range at the end of
        // the list is the one first visible.
        manager.setStackFromEnd(true);
        mRecycleView.setLayoutManager(manager);
        mAdapter = new HorDateAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        inflate.findViewById(R.id.btn_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSortPopu();
            }
        });
        mCustomDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerWindow();
            }
        });
        // Day mode is the default; the listener field is still null here, so no callback fires
        // during construction.
        initDaysDate(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<DateModel> data = mAdapter.getData();
                // Ignores clicks whose adapter position is stale or out of range.
                if (data == null || position <= -1 || position >= data.size()) return;
                CheckBox b = (CheckBox) view;
                // Keeps a single selection: checking a box records its position and unchecks the
                // previously checked box, while unchecking the selected box re-checks it, so
                // tapping the selected item cannot clear it. The listener fires in both branches.
                if (b.isChecked()) {
                    //checkPosition重置logic
                    mAdapter.checkPosition = position;
                    if (mAdapter.lastCheckBox != null && mAdapter.lastCheckBox != b) {
                        if (mAdapter.lastCheckBox.isChecked()) {
                            mAdapter.lastCheckBox.setChecked(false);
                        }
                    }
                    mAdapter.lastCheckBox = b;
                } else if (!b.isChecked()) {
                    if (position == mAdapter.checkPosition) {
                        b.setChecked(true);
                    }
                }
                if (onDateChooseListener != null) {
                    onDateChooseListener.onDateChoose(TYPE, data.get(position).beginDate, data.get(position).endDate);
                }
            }
        });
    }

    private void showDateSortPopu() {

        if (mDateSortPopu == null) {
            // The cast requires the view's context to be an Activity; the menu is built once and
            // then reused.
            mDateSortPopu = new DropMenu2Popu((Activity)getContext());
            mDateSortPopu.addDimView(null);
            mDateSortPopu.initItems("按天", "按周", "按月", "自定义");
            mDateSortPopu.setTag("排序");
            mDateSortPopu.setOnItemClickListener(new DropMenu2Popu.onItemClickListener() {
                @Override
                public void onItemClick(String txt, String tag) {
                    // The custom option leaves the mode label alone here; the picker callback sets
                    // it only once a range is accepted.
                    if (!txt.equals("自定义")) {
                        mDateText.setText(txt);
                    }
                    if (txt.equals("按天")) {
                        TYPE = "Day";
                        initDaysDate(true);
                    } else if (txt.equals("按周")) {
                        TYPE = "Week";
                        initWeekDate(true);
                    } else if (txt.equals("按月")) {
                        TYPE = "Month";
                        initMonthDate(true);
                    } else {
                        showDatePickerWindow();
                    }
                }
            });
            mDateSortPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        mDateText.setSelected(true);
        // Highlights the menu item whose text equals the current label, so labels set elsewhere
        // must match the item strings exactly.
        mDateSortPopu.setCheckItem(mDateText.getText().toString());
        mDateSortPopu.getmEasyPopup().showAsDropDown((View) mDateText.getParent());
    }

    private void initDaysDate(boolean isCallBack) {
        List<DateModel> dateList = new ArrayList<>();
        for (int i = 0; i < MAX_DAYS; i++) {
            // With MAX_DAYS at 366, i = 0 gives offset -365 and i = 365 gives offset 0; each day
            // item uses the same string for begin and end.
            String date = DateUtil.getNextDay("yyyy-MM-dd", i - MAX_DAYS + 1);
            dateList.add(new DateModel(date, date, DateUtil.getNextDay("MM.dd", i - MAX_DAYS + 1)));
        }
        // Only a user-driven rebuild selects and scrolls to the last item; initData passes false
        // and applies its own check index and scroll.
        if (isCallBack) {
            mAdapter.setCheckPosition(dateList.size() - 1);
        }
        mAdapter.setNewData(dateList);
        if (isCallBack) {
            mRecycleView.getLayoutManager().scrollToPosition(dateList.size() - 1);
        }
        // Shows the strip and hides the custom range text, undoing an earlier Custom mode.
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null&&isCallBack) {
            onDateChooseListener.onDateChoose(TYPE, dateList.get(dateList.size() - 1).beginDate, dateList.get(dateList.size() - 1).endDate);
        }
    }

    private void initWeekDate(boolean isCallBack) {
        List<DateModel> dateList = new ArrayList<>();
        String beginDate;
        String endDate;
        for (int i = 0; i < MAX_WEEKS; i++) {
            // Each week item runs from the Monday to the Sunday returned for the same offset, and
            // its label joins both in MM.dd form.
            beginDate = DateUtil.getNextMonday("yyyy-MM-dd", i - MAX_WEEKS + 1);
            endDate = DateUtil.getNextSunday("yyyy-MM-dd", i - MAX_WEEKS + 1);
            String weekLabel = DateUtil.getNextMonday("MM.dd", i - MAX_WEEKS + 1) + "-" + DateUtil.getNextSunday("MM.dd", i - MAX_WEEKS + 1);
            dateList.add(new DateModel(beginDate, endDate, weekLabel));
        }
        if (isCallBack) {
            mAdapter.setCheckPosition(dateList.size() - 1);
        }
        mAdapter.setNewData(dateList);
        if (isCallBack) {
            mRecycleView.getLayoutManager().scrollToPosition(dateList.size() - 1);
        }
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null&&isCallBack) {
            onDateChooseListener.onDateChoose(TYPE, dateList.get(dateList.size() - 1).beginDate, dateList.get(dateList.size() - 1).endDate);
        }
    }

    private void initMonthDate(boolean isCallBack) {
        List<DateModel> dateList = new ArrayList<>();
        String beginDate;
        String endDate;
        for (int i = 0; i < MAX_MONTHS; i++) {
            // Each month item runs from the first to the last day returned for the same month
            // offset and is labelled in yyyy.MM form.
            beginDate = DateUtil.getNextMonthFirstDay("yyyy-MM-dd", i - MAX_MONTHS + 1);
            endDate = DateUtil.getNextMonthEndDay("yyyy-MM-dd", i - MAX_MONTHS + 1);
            String monthLabel = DateUtil.getNextMonthFirstDay("yyyy.MM ", i - MAX_MONTHS + 1);
            dateList.add(new DateModel(beginDate, endDate, monthLabel));
        }
        if (isCallBack) {
            mAdapter.setCheckPosition(dateList.size() - 1);
        }
        mAdapter.setNewData(dateList);
        if (isCallBack) {
            mRecycleView.getLayoutManager().scrollToPosition(dateList.size() - 1);
        }
        mCustomDate.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.VISIBLE);
        if (onDateChooseListener != null&&isCallBack) {
            onDateChooseListener.onDateChoose(TYPE, dateList.get(dateList.size() - 1).beginDate, dateList.get(dateList.size() - 1).endDate);
        }
    }

    /**
     * Restores saved state: an empty type falls back to Day, the list is rebuilt without
     * callbacks, and then checkIndex is applied. A non-empty type that matches no case keeps the
     * current list and label while TYPE still takes the new value. For Custom, beginDate and
     * endDate must be non-null because they are reformatted.
     */
    public void initData(String type, int checkIndex, String beginDate, String endDate, final int scrollX) {
        if (StringUtil.isEmpty(type)) {
            type = "Day";
        }
        TYPE = type;
        switch (type) {
            case "Day":
                mDateText.setText("按天");
                initDaysDate(false);
                break;
            case "Week":
                mDateText.setText("按周");
                initWeekDate(false);
                break;
            case "Month":
                mDateText.setText("按月");
                initMonthDate(false);
                break;
            case "Custom":
                mDateText.setText("自定义");
                mCustomDate.setText(beginDate.replace("-", ".") + " - " + endDate.replace("-", "."));
                mCustomDate.setVisibility(View.VISIBLE);
                mRecycleView.setVisibility(View.GONE);
                break;
        }
        // Runs after the rebuild so the restored index overrides it; notifyDataSetChanged redraws
        // the checkboxes to match.
        mAdapter.setCheckPosition(checkIndex);
        mAdapter.notifyDataSetChanged();
        // Resets to the first item, then after 300 ms, giving layout time to settle, scrolls by
        // scrollX pixels, which is the value getScrollOffset produced.
        mRecycleView.scrollToPosition(0);

        mRecycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.smoothScrollBy(scrollX, 0);
            }
        }, 300L);
    }

    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            // Created once, with both initial dates from offset zero in DateUtil.YMD format; the
            // same callback serves every later show.
            datePickerWindow = new DatePickerWindow(getContext(), DateUtil.getNextDay(DateUtil.YMD, 0), DateUtil.getNextDay(DateUtil.YMD, 0), new DatePickerWindow.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String beginDate, String endDate) {
                    // A span over 731 days is rejected with a toast and changes nothing; exactly
                    // 731 days is accepted.
                    if (DateUtil.getDiscrepantDays(beginDate, endDate) > 731) {
                        ToastUtil.getInstance().showToast("时间跨度不能超过2年");
                        return;
                    }
                    mStartDate = beginDate;
                    mEndDate = endDate;
                    TYPE = "Custom";
                    mDateText.setText("自定义");
                    mCustomDate.setText(beginDate.replace("-", ".") + " - " + endDate.replace("-", "."));
                    mCustomDate.setVisibility(View.VISIBLE);
                    mRecycleView.setVisibility(View.GONE);
                    if (onDateChooseListener != null) {
                        onDateChooseListener.onDateChoose(TYPE, beginDate, endDate);
                    }
                }
            });
        }
        datePickerWindow.show();
        // Runs after every show and loads the last accepted range, which is null before the first
        // acceptance.
        datePickerWindow.initDate(mStartDate, mEndDate);
    }

    /**
     * Estimates the horizontal scroll in pixels from the first visible item, assuming every item
     * has its width. For example, a width of 100 with first visible position 3 whose right edge is
     * at 40 gives 3*100 - 40 + 100 = 360. The strip must be laid out and non-empty, since the
     * child view is dereferenced.
     */
    public int getScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(firstItemPosition);
        int itemHeight = firstVisibleChildView.getWidth();
        return (firstItemPosition * itemHeight) - firstVisibleChildView.getRight() + itemHeight;
    }

    /**
     * Index to save alongside getScrollOffset and TYPE, then pass back into initData.
     */
    public int getCheckPosition() {
        return mAdapter.checkPosition;
    }

    public void setOnDateChooseListener(OnDateChooseListener onDateChooseListener) {
        this.onDateChooseListener = onDateChooseListener;
    }

    /**
     * Strip items pass yyyy-MM-dd strings from DateUtil; custom ranges pass the picker's strings
     * unchanged.
     */
    public interface OnDateChooseListener {
        void onDateChoose(String mType, String beginDate, String endDate);
    }

}

/*
 * A RecyclerView adapter that inflates one layout for every data row and leaves binding to the
 * subclass's convert. When the list is empty and the no-data type is not NULL, getItemCount
 * reports one row whose view type is TYPE_NO_DATA. onCreateViewHolder inflates bm_item_no_data for
 * that row, and bindNoData fills it from the enum. Rebinds with payloads go through the payload
 * overload of convert, which by default repeats the full bind using the position saved in
 * mBindingPosition.
 */
package com.tortarel.jht.basemodule.widget.rv.w;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器。子类实现 convert(holder, item, position) 绑定一行；
 * 局部刷新（notifyItemChanged(position, payload)）走 convert(holder, item, payloads)，默认同整行绑定。
 * 列表为空时，除 NoDataTypeEnum.NULL 外显示一行“无数据”提示（文字、图片取自枚举）。
 * 适配器直接使用传入的列表，调用方改动列表后自行 notify。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the single placeholder row; it is used only while the list is empty.
     */
    private static final int TYPE_NO_DATA = -1;
    private static final int TYPE_ITEM = 0;

    @LayoutRes
    private final int mLayoutId;
    protected List<T> mList;
    private final NoDataTypeEnum mNoDataType;
    /**
     * Position of the row being bound with payloads. It is set just before the payload convert,
     * because that overload does not receive the position but its default needs it.
     */
    private int mBindingPosition;

    public BaseRecyclerViewAdapter(@LayoutRes int layoutId, List<T> list) {
        this(layoutId, list, NoDataTypeEnum.NO_DATA);
    }

    public BaseRecyclerViewAdapter(@LayoutRes int layoutId, List<T> list, NoDataTypeEnum noDataType) {
        mLayoutId = layoutId;
        // A null list becomes an empty one, so the rest of the adapter never checks mList for
        // null.
        mList = list == null ? new ArrayList<T>() : list;
        // A null type is treated as NULL, so an empty list then shows no rows at all.
        mNoDataType = noDataType == null ? NoDataTypeEnum.NULL : noDataType;
    }

    /**
     * 绑定一行
     */
    public abstract void convert(BaseViewHolder holder, T t, int position);

    /**
     * 带 payload 的局部刷新，默认整行绑定。
     */
    protected void convert(BaseViewHolder holder, T t, List<Object> payloads) {
        convert(holder, t, mBindingPosition);
    }

    public List<T> getData() {
        return mList;
    }

    private boolean isShowNoData() {
        // getItemCount and getItemViewType both depend on this test, so they switch together when
        // the list becomes empty or non-empty.
        return mList.isEmpty() && mNoDataType != NoDataTypeEnum.NULL;
    }

    @Override
    public int getItemCount() {
        if (isShowNoData()) {
            return 1;
        }
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While the placeholder shows, the only position is 0 and it reports TYPE_NO_DATA.
        return isShowNoData() ? TYPE_NO_DATA : TYPE_ITEM;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_NO_DATA ? R.layout.bm_item_no_data : mLayoutId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Decides by the holder's view type rather than by the list, so a placeholder holder never
        // reaches convert or mList.get.
        if (holder.getItemViewType() == TYPE_NO_DATA) {
            bindNoData(holder);
            return;
        }
        convert(holder, mList.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind, and the placeholder has no partial form, so both
        // cases fall back to the plain bind.
        if (payloads.isEmpty() || holder.getItemViewType() == TYPE_NO_DATA) {
            onBindViewHolder(holder, position);
            return;
        }
        mBindingPosition = position;
        convert(holder, mList.get(position), payloads);
    }

    private void bindNoData(BaseViewHolder holder) {
        // Both views are looked up by id and may be absent from the layout; a missing one is
        // skipped.
        TextView hintTv = holder.getView(R.id.no_data_tv);
        if (hintTv != null) {
            hintTv.setText(mNoDataType.getHintStr() == null ? "" : mNoDataType.getHintStr());
        }
        ImageView iv = holder.getView(R.id.no_data_iv);
        if (iv != null) {
            Integer imageId = mNoDataType.getImageResourceId();
            // Without an image resource the view is hidden rather than left showing whatever image
            // it had.
            if (imageId != null) {
                iv.setImageResource(imageId);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }
}

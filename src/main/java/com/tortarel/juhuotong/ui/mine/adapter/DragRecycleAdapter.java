/*
 * Shows a list of NodeGroupModel entries in a RecyclerView, one row per entry with its node name.
 * The adapter keeps the caller's list by reference, not a copy, so any reordering done through
 * getItemSource changes what gets bound next. onCreateViewHolder inflates node_list_item and the
 * holder caches its views. onBindViewHolder then fills in the name and tags the row with its
 * model.
 */
package com.tortarel.juhuotong.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.NodeGroupModel;

import java.util.List;

public class DragRecycleAdapter extends RecyclerView.Adapter<DragRecycleAdapter.RecycleViewHolder> {

    private List<NodeGroupModel> datas;
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;

    /**
     * View tag key under which each row's LinearLayout keeps its bound NodeGroupModel, so code
     * holding only the view can read the model back.
     */
    public static final int positionTag = "position".hashCode();

    public DragRecycleAdapter(List<NodeGroupModel> data, Context context) {
        this.datas = data;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(this.mContext);
    }

    @NonNull
    @Override
    public RecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = mLiLayoutInflater.inflate(R.layout.node_list_item,parent,false);

        return new DragRecycleAdapter.RecycleViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        // A null list binds nothing, and getItemCount reports 0 in that case. A null entry leaves
        // the recycled row showing whatever it held before.
        if (datas != null) {
            NodeGroupModel data = datas.get(position);
            if (data != null) {
                holder.nodeName.setText(data.node_name);
                holder.ll_item.setTag(positionTag,data);
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Returns the same list the adapter binds from, so changes made to it appear only after a
     * RecyclerView notify call.
     */
    public List<NodeGroupModel> getItemSource() {
        return datas;
    }


    public static class RecycleViewHolder extends RecyclerView.ViewHolder {

        public TextView nodeName;
        public LinearLayout ll_item;
        public View  bottomLine;

        public RecycleViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_item = itemView.findViewById(R.id.ll_item);
            nodeName  = itemView.findViewById(R.id.node_name);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
}

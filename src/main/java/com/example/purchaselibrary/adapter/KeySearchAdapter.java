/*
 * Lists search suggestion strings and highlights the current keyword in blue within each one.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class KeySearchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Starts empty. setKeyWord does not refresh any rows, so a new keyword appears only on rows
     * bound afterwards.
     */
    private String keyWord = "";

    public KeySearchAdapter() {
        super(R.layout.item_text_search);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.text);
        textView.setText(item);
        StringUtil.setSignedTxtSpan(textView, 0, Color.parseColor("#157DF9"), 0, keyWord);
    }
}

/*
 * Base list adapter holding a swappable list; subclasses supply the item lookup and the row views.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MBaseAdapter<T> extends BaseAdapter {
  protected Context mContext;
  protected LayoutInflater mInflater;
  protected ArrayList<T> beanList;

  public MBaseAdapter(Context context){
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public void changeData(ArrayList<T> list) {
    beanList = list;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null or empty list counts as zero rows, so changeData(null) is allowed.
    return (null == beanList || beanList.isEmpty())?0:beanList.size();
  }
}

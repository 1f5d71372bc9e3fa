/*
 * Input filter for an EditText that chooses the keyboard type from the device's default input
 * method. For other input methods, it reworks non-integer input by rewriting the field's text
 * itself. The constructor sets the input type and doFilter once, and filter then reads searchEdit
 * and the isFiltering flag across calls.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class KeyFilter implements InputFilter{
  private EditText searchEdit;
  boolean isFiltering = false;
  private boolean doFilter = true;

  public KeyFilter(EditText edit){
    if(null != edit){
      this.searchEdit = edit;
      String pkg = getDefaultInputMethodPkgName(edit.getContext());
      // For the two listed input method package prefixes, filtering is turned off and the field
      // gets the visible-password variation instead of the numeric class.
      if(pkg != null && ( pkg.startsWith("com.google.android.inputmethod") || pkg.startsWith("com.android.inputmethod.latin"))) {
        this.doFilter = false;
        searchEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      }else{
        searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
      }
    }
  }
  @Override
  public CharSequence filter(CharSequence source, int start, int end,
                             Spanned dest, int dstart, int dend) {
    if(!doFilter) return null;

    try {
      // setText below runs the filters again on the whole text; isFiltering is true at that point,
      // so the nested call takes the else branch and clears the flag instead of rewriting again.
      if(!StringUtil.isInteger(source.toString()) && !isFiltering){
        isFiltering = true;
        String editTxt = searchEdit.getText().toString();
        StringBuffer sb = new StringBuffer(editTxt);
        if (source.equals("")) {
          sb.delete(dstart, dend);
        } else {
          sb.replace(dstart, dend, source.toString());
        }
        searchEdit.setText(sb);
        searchEdit.setSelection(dstart + source.length());
      }else{
        isFiltering = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private String getDefaultInputMethodPkgName(Context context) {
    String curDefaultIMCls = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    String curDefaultIMPkg = null;
    Log.d("mDefaultInputMethodPkg", "mDefaultInputMethodCls="+curDefaultIMCls);
    if(!TextUtils.isEmpty(curDefaultIMCls)){
      // The setting holds a component name in package/class form, so the part before the slash is
      // the package; an empty or missing setting yields null.
      curDefaultIMPkg = curDefaultIMCls.split("/")[0];
      Log.d("mDefaultInputMethodPkg", "mDefaultInputMethodPkg="+curDefaultIMPkg);
    }
    return curDefaultIMPkg;
  }
}

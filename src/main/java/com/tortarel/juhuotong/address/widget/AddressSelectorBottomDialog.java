/*
 * Bottom-anchored dialog that hosts a JhtAddressSelector's view, full width and half the screen
 * high. Every constructor funnels into init, which builds the selector and sets the window layout.
 * So the selector already exists when setOnAddressSelectedListener forwards a listener to it. The
 * static show helpers create, wire and display the dialog in one call.
 */
package com.tortarel.juhuotong.address.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.JhtAddressSelector;
import com.tortarel.juhuotong.address.OnAddressSelectedListener;
import com.tortarel.juhuotong.address.model.AddressModel;

public class AddressSelectorBottomDialog extends Dialog {

    private JhtAddressSelector mSelector;

    /**
     * 当前选中的地址
     */
    private AddressModel mAddressModel;

    /**
     * Only this constructor passes a current address. It is stored before init runs because init
     * hands mAddressModel to the selector; the other constructors leave it null.
     */
    public AddressSelectorBottomDialog(Context context, AddressModel addressModel) {
        super(context, R.style.bottom_dialog);
        this.mAddressModel = addressModel;
        init(context);
    }

    public AddressSelectorBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public AddressSelectorBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mSelector = new JhtAddressSelector(context,mAddressModel);
        setContentView(mSelector.getView());
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Integer half of the screen height, e.g. 1920 px gives 960 px and 1921 px also gives 960.
        attributes.height = (ScreenUtil.getInstance(context).getScreenHeight() / 2);
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        mSelector.setOnAddressSelectedListener(listener);
    }

    public static AddressSelectorBottomDialog show(Context context) {
        return show(context, null);

    }

    /**
     * Uses the theme constructor, so the selector gets no current address. A null listener from
     * the one-argument overload is forwarded as it is.
     */
    public static AddressSelectorBottomDialog show(Context context, OnAddressSelectedListener listener) {
        AddressSelectorBottomDialog dialog = new AddressSelectorBottomDialog(context, R.style.bottom_dialog);
        dialog.setOnAddressSelectedListener(listener);
        dialog.show();
        return dialog;
    }
}

package com.tortarel.JustErp.lib.utils.com;

/**
 * Keys of the web page keyboard: onKeyValue gets the typed text, or "enter", or "sys_imm" for the
 * switch to the system keyboard; onKeyBack is the delete key.
 */
public interface OnKeyboardDownListenter {
    void onKeyValue(String val);

    void onKeyBack();
}

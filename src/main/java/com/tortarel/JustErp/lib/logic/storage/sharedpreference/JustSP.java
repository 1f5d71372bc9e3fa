/*
 * Extends the shared preference wrapper with session, user, device-mode and print settings, and
 * offers one process-wide instance created by init and returned by getInstance. Menu visibility
 * comes from a JSON list stored under menuModels, which is parsed once and then kept in memory.
 * Most flags are saved as text through addJustSetting and read back by exact string comparison.
 * The test flag and the user fields are written directly through the inherited SharedPreferences.
 * clearLastUserCache resets per-user keys and print templates, so the next account starts from
 * defaults.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

import net.jaltador.small.Small;

public class JustSP extends AbstractSP {

    /**
     * Set by init; getInstance returns null until init has run.
     */
    public static JustSP mJustSP;
    public static String MENUMODELS = "menuModels";
    public static boolean isExist = false;


    /**
     * Double-checked creation under the class lock. Calls after the first do nothing, so any later
     * context passed in is ignored.
     */
    public static void init(Context context) {
        if (mJustSP == null) {
            synchronized (JustSP.class) {
                if (mJustSP == null) {
                    mJustSP = new JustSP(context);
                }
            }
        }
    }

    public static JustSP getInstance() {
        return mJustSP;
    }

    public JustSP(Context context) {
        super(context);
    }

    /**
     * Takes its context from Small.getContext(), for callers that have none to pass.
     */
    public JustSP() {
        super(Small.getContext());
    }

    /**
     * Parsed menu list, filled by the first isShow call that finds stored data. It is not reloaded
     * afterwards, so a list saved later under MENUMODELS is not seen by this instance.
     */
    public List<MenuModel> MenuModels = null;

    /**
     * Returns the has flag of the first entry whose name equals menuName. Every other case returns
     * true: no stored list, a parse that yields null, or no matching name, so unknown menus stay
     * visible. Example: with a stored list [{name:"a",has:false}], isShow("a") is false and
     * isShow("b") is true.
     */
    public boolean isShow(String menuName) {

        if (MenuModels != null) {
            for (MenuModel menuModel : MenuModels) {
                if (menuModel.name.equals(menuName)) {
                    return menuModel.has;
                }
            }
        } else {

            String menus = this.getJustSetting(MENUMODELS);

            if (!StringUtil.isEmpty(menus)) {
                MenuModels = JSON.parseArray(menus, MenuModel.class);

                if (MenuModels != null) {

                    for (MenuModel menuModel : MenuModels) {

                        if (menuModel.name.equals(menuName)) {

                            return menuModel.has;

                        }
                    }

                    return true;
                }
            }

            return true;

        }


        return true;
    }

    public boolean isLogin() {

        // The user counts as logged in while the login key holds text StringUtil.isEmpty accepts.
        // updateLoginFlag sets that key and loginOut removes it.
        String login = this.getJustSetting("login");
        return !StringUtil.isEmpty(login);
    }


    /**
     * Treats null, zero length, the literal text "null" and whitespace-only text as empty. After
     * trimming, the loop returns false at the first character that Character.isWhitespace rejects.
     */
    @SuppressWarnings("unused")
    public static boolean isEmpty(String text) {
        if (text == null || text.length() == 0 || text.equals("null")) {
            return true;
        }
        String trimmed = text.trim();
        int strLen = trimmed.length();
        for (int i = 0; i < strLen; i++) {
            if ((!Character.isWhitespace(trimmed.charAt(i)))) {
                return false;
            }
        }
        return true;
    }


    public void updateLoginFlag() {
        addJustSetting("login", "login");
    }

    public void updateIsTest(boolean isTest) {
        // Writes through the store's own editor with commit(), which has the same effect as
        // addJustSettingBoolean.
        sharedPreferences.edit().putBoolean("isTest", isTest).commit();
    }

    public boolean getIsTest() {
        return sharedPreferences.getBoolean("isTest", false);
    }

    /**
     * Removes ReturnValue and login, so isLogin reports false afterwards; the user name and ids
     * stay stored.
     */
    public void loginOut() {
        removeJustSetting("ReturnValue");
        sharedPreferences.edit().remove("login").commit();
    }

    /**
     * Logs all four values with Log.i, then writes them in one commit. The uid argument is stored
     * as ulid and ucoid as uid, so getUserLid returns the first argument and getUserID the second.
     */
    public void updateUserInfo(String uid, String ucoid, String uconame, String name) {
        android.util.Log.i("justerp", String.format("updateUserInfo ulid=%s,uid=%s,uconame=%s,uname=%s", uid, ucoid, uconame, name));
        sharedPreferences.edit().putString("ulid", uid)
                .putString("uid", ucoid)
                .putString("uconame", uconame)
                .putString("uname", name)
                .commit();
    }

    public String getUserName() {
        return sharedPreferences.getString("uname", "");
    }

    public String getMsgLastTime() {
        // Returns a fixed default timestamp string until setMsgLastTime has stored one.
        return sharedPreferences.getString("msglasttime", "2019-01-01 00:00:00.999");
    }

    public void setMsgLastTime(String time) {
        sharedPreferences.edit().putString("msglasttime", time).commit();
    }

    public String getUserCoName() {
        return sharedPreferences.getString("uconame", "");
    }

    public String getUserLid() {
        return sharedPreferences.getString("ulid", "");
    }

    public String getUserID() {
        return sharedPreferences.getString("uid", "");
    }

    public String getUserCoID() {
        return sharedPreferences.getString("ucoid", "");
    }


    /**
     * Returns true unless the stored text is exactly "false", so an unset key counts as a PDA
     * device.
     */
    public boolean isPdaDevice() {
        return !getJustSetting("isPdaDevice").equals("false");
    }

    /**
     * Only the exact text "true" turns this mode on; an unset key reads as off.
     */
    public boolean isHuotongMode() {
        String list = getJustSetting("isHuotong");
        if (list != null && list.equals("true")) {
            return true;
        }
        return false;
    }

    public void setSelectDevice(String flag) {
        addJustSetting("isPdaDevice", flag);
    }

    /**
     * Same rule as isPdaDevice: anything but "false", including an unset key, reads as true.
     */
    public boolean isInputType() {
        return !getJustSetting("SYSTEM_isInputType").equals("false");
    }

    public void setInputType(String flag) {
        addJustSetting("SYSTEM_isInputType", flag);
    }


    /**
     * The opposite default from isInputType: only the exact text "true" returns true, so an unset
     * key reads as false.
     */
    public boolean isPrintSetting() {
        if (getJustSetting("SYSTEM_isPrintSetting").equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public void setPrintingSetting(String flag) {
        addJustSetting("SYSTEM_isPrintSetting", flag);
    }

    public void setDeviceSoundType(String flag) {
        addJustSetting("DeviceSoundType", flag);
    }


    /**
     * Returns true only for the stored text "true". setDeviceSoundType stores whatever string it
     * is given, so any other text reads as false.
     */
    public boolean getDeviceSoundType() {
        if (getJustSetting("DeviceSoundType").equals("true")) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Overwrites per-user cached data with empty text instead of removing it, so the keys stay
     * present. After this runs, getCompanyType returns SUPPLIER because the stored text is empty.
     */
    public void clearLastUserCache() {
        addJustSetting(MIN_MODIFIED, "");
        addJustSetting(PRINTER_NAME, "");
        addJustSetting(KEY_DRP_LIST, "");
        addJustSetting(KEY_SUPPLIER_LIST, "");
        addJustSetting(KEY_COMPANY_TYPE, "");
        addJustSetting(DRP_BEGIN_DATE, "");
        addJustSetting(GOODS_BEGIN_DATE, "");

        clearPrintModel();
    }

    /**
     * Empties each saved print template and sets every matching _count key back to "1", so the
     * next user prints one copy of each until the count is changed.
     */
    private void clearPrintModel() {
        addJustSetting("printSaleModel", "");
        addJustSetting("printSalePeidanModel", "");
        addJustSetting("printReturnModel", "");
        addJustSetting("printJianmaModel", "");
        addJustSetting("printPurchaseInModel", "");
        addJustSetting("printPurchaseOutModel", "");
        addJustSetting("printPurchaseTrasaction", "");
        addJustSetting("printSaleTrasaction", "");
        addJustSetting("printPick", "");
        addJustSetting("printTags", "");
        addJustSetting("getMoney", "");
        //重置打印数量
        addJustSetting("ssyncPrintCount", "1");
        addJustSetting("printSaleModel_count", "1");
        addJustSetting("printSalePeidanModel_count", "1");
        addJustSetting("printReturnModel_count", "1");
        addJustSetting("printJianmaModel_count", "1");
        addJustSetting("printPurchaseInModel_count", "1");
        addJustSetting("printPurchaseOutModel_count", "1");
        addJustSetting("printPurchaseTrasaction_count", "1");
        addJustSetting("printSaleTrasaction_count", "1");
        addJustSetting("printPick_count", "1");
        addJustSetting("printTags_count", "1");
        addJustSetting("getMoney_count", "1");
    }

    public void cleanUser() {
    }
}

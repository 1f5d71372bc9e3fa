/*
 * Serializable user profile: account ids, company, roles both as strings and as roleArray,
 * price-visibility flags, an enabled flag, selection state and the app version code.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserModel implements Serializable {
    /**
     * u_id starts as "0", while the other strings start empty or null.
     */
    public String u_id = "0";
    public String login_id = "";
    public String name = "";
    public String mobile = "";
    public String co_id = "";
    public String co_name = "";
    public String created = "";
    public String srcroles = "";
    public String roles = "";
    public String password = "";
    public ArrayList<String> roleArray = new ArrayList<>();
    public String isAllow;
    public boolean show_cost_price;
    public boolean isShowSalePrice;
    public boolean showSalePrice;

    public String appVersionCode = "";

    public boolean enabled;//用户是否启用
    public boolean isSelected;//是否选中
}

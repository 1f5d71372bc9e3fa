/*
 * One selectable logistics company. text is the label shown in its row, and isSelect sets the
 * radio check; value is carried alongside.
 */
package com.tortarel.juhuotong.address.model;

import java.io.Serializable;

public class LogisticsCompanyModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String value = "";

    public String text = "";

    public boolean isSelect;
}

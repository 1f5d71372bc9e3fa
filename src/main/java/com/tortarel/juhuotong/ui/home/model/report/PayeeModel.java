/*
 * Selectable payee entry: creator id, display name and selection flag.
 */
package com.tortarel.juhuotong.ui.home.model.report;

import java.io.Serializable;

public class PayeeModel implements Serializable {
    public String creator;
    public String creator_name;
    public boolean isSelected;
}

/*
 * One series point of cash flow: date, amount, percent share and channel.
 */
package com.tortarel.juhuotong.ui.home.model.report;

public class WaterFlowAmountModel {
    public String date;
    public float amount;
    public float percent;
    public String payment;//付款渠道/经销商

}

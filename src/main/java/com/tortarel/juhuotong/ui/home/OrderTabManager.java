/*
 * Builds and classifies the order tabs, each an OrderTabModel pairing a display label with an
 * OrderTabEnum. The default lists are built fresh on every call. The label-based methods map a
 * label string to its enum, and any unrecognised label falls back to ALL.
 */
package com.tortarel.juhuotong.ui.home;

import com.tortarel.juhuotong.model.OrderTabEnum;
import com.tortarel.juhuotong.ui.home.model.OrderTabModel;

import java.util.ArrayList;

public class OrderTabManager {
    /**
     * Returns five tabs: "全部"/ALL first, then PUSH, UNSENT, NOPAY and SENT. Inserting at index 0
     * cannot disturb other callers because getDefaultOrderTabModels returns a new list each time.
     */
    public static ArrayList<OrderTabModel> getAllDefaultOrderTabModels() {
        ArrayList<OrderTabModel> models = getDefaultOrderTabModels();
        models.add(0, getTabAllModel());
        return models;
    }

    public static OrderTabModel getTabAllModel() {
        return new OrderTabModel("全部", OrderTabEnum.ALL);
    }

    /**
     * Only four of the seven labelled enums appear here; SUPER_SENT, EXCLUDE_SENT and DELIVERYING
     * are reachable only through the label lookups below.
     */
    public static ArrayList<OrderTabModel> getDefaultOrderTabModels() {
        ArrayList<OrderTabModel> list = new ArrayList<>();
        list.add(new OrderTabModel("推送", OrderTabEnum.PUSH));
        list.add(new OrderTabModel("待发货单", OrderTabEnum.UNSENT));
        list.add(new OrderTabModel("欠款单", OrderTabEnum.NOPAY));
        list.add(new OrderTabModel("已发货", OrderTabEnum.SENT));
        return list;
    }

    public static void setLabelsModelsTab(ArrayList<OrderTabModel> list) {
        for (OrderTabModel tabModel : list) {
            setLabelsModelTab(tabModel);
        }
    }

    /**
     * Overwrites orderTabEnum in place from the label and leaves labels untouched. Any other
     * label, including "全部", yields ALL, and a null label throws NullPointerException from the
     * string switch.
     */
    public static void setLabelsModelTab(OrderTabModel tabModel) {
        switch (tabModel.labels) {
            case "推送":
                tabModel.orderTabEnum = OrderTabEnum.PUSH;
                break;
            case "待发货单":
                tabModel.orderTabEnum = OrderTabEnum.UNSENT;
                break;
            case "欠款单":
                tabModel.orderTabEnum = OrderTabEnum.NOPAY;
                break;
            case "已发货":
                tabModel.orderTabEnum = OrderTabEnum.SENT;
                break;
            case "优先发货":
                tabModel.orderTabEnum = OrderTabEnum.SUPER_SENT;
                break;
            case "排除优先发货":
                tabModel.orderTabEnum = OrderTabEnum.EXCLUDE_SENT;
                break;
            case "发货中":
                tabModel.orderTabEnum = OrderTabEnum.DELIVERYING;
                break;
            default:
                tabModel.orderTabEnum = OrderTabEnum.ALL;
                break;
        }
    }

    /**
     * Unlike setLabelsModelTab, this builds a new model; for an unknown label it returns the
     * "全部"/ALL tab rather than keeping the given label.
     */
    public OrderTabModel getLabelsTabModel(String labels) {
        switch (labels) {
            case "推送":
                return new OrderTabModel("推送", OrderTabEnum.PUSH);
            case "待发货单":
                return new OrderTabModel("待发货单", OrderTabEnum.UNSENT);
            case "欠款单":
                return new OrderTabModel("欠款单", OrderTabEnum.NOPAY);
            case "已发货":
                return new OrderTabModel("已发货", OrderTabEnum.SENT);
            case "优先发货":
                return new OrderTabModel("优先发货", OrderTabEnum.SUPER_SENT);
            case "排除优先发货":
                return new OrderTabModel("排除优先发货", OrderTabEnum.EXCLUDE_SENT);
            case "发货中":
                return new OrderTabModel("发货中", OrderTabEnum.DELIVERYING);
            default:
                return new OrderTabModel("全部", OrderTabEnum.ALL);
        }
    }
}

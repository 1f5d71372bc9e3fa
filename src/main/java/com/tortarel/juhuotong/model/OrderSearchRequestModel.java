/*
 * Serializable search filter for order lists, with dates offset -6 and 0 days by
 * DateUtil.getNextDay, paging from page 1 at 30 rows, and order_date descending as the default
 * sort. initTabLabels turns a tab value into status, label and payment filters and replaces any
 * earlier ones. The enum constructor calls it directly.
 */
package com.tortarel.juhuotong.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSearchRequestModel implements Serializable {

    public OrderSearchRequestModel() {
        if (orderTabEnum == OrderTabEnum.UNSENT) {
            statuss.add("Delivering");
            statuss.add("Sent");//已发货
            statuss.add("PartSent");//部分发货
        }
    }

    /**
     * Field initializers have already run, so initTabLabels starts from the empty lists and the
     * ALL default.
     */
    public OrderSearchRequestModel(OrderTabEnum orderTabEnum) {
        initTabLabels(orderTabEnum);
    }

    /**
     * Clears other_labels, statuss and pay_labels first, so switching tabs never stacks filters.
     * SUPER_SENT, EXCLUDE_SENT and DELIVERYING match no branch and leave all three lists empty.
     * For example, UNSENT yields statuss [Delivering, PartSent], and NOPAY yields only pay_labels
     * [Arrears].
     */
    public void initTabLabels(OrderTabEnum orderTabEnum) {
        other_labels.clear();
        statuss.clear();
        pay_labels.clear();

        if (orderTabEnum == OrderTabEnum.ALL) {
            statuss.add("Delivering");
            statuss.add("PartSent");//部分发货
            statuss.add("Sent");//已发货
        }
        if (orderTabEnum == OrderTabEnum.PUSH) { //推单
            other_labels.add("PurchasePush");//采购回流订单
            other_labels.add("SelfShopping");//自主下单订单
        }
        if (orderTabEnum == OrderTabEnum.UNSENT) {  //未发货
            statuss.add("Delivering");
            statuss.add("PartSent");//部分发货
        }
        if (orderTabEnum == OrderTabEnum.NOPAY) {
            pay_labels.add("Arrears");
        }
        if (orderTabEnum == OrderTabEnum.SENT) {  //已发货
            statuss.add("Sent");
        }
        // The tab is stored after the lists are filled, so it matches the filters just built.
        this.orderTabEnum = orderTabEnum;

        // Only the ALL tab refreshes searhIndex, from the stored searchIndex setting: true gives 1
        // and false gives 0. Other tabs keep the previous value.
        if (orderTabEnum == OrderTabEnum.ALL) {
            searhIndex = JustSP.getInstance().getJustSettingBoolean("searchIndex", false) ? 1 : 0;
        }
    }

    public String begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String dateStr = "自定义";
    public String drp_co_id;
    public String drp_co_name = "";
    public String creator;
    public String creator_name;
    public String order_id;
    public String time_type;//时间类型
    public String i_id;
    public String bill;
    public String sku_id;
    public String wms_co_id;
    public String wms_co_name;
    public boolean include_debt;//是否带欠货
    public String receiver_mobile;
    public String receiver_name;
    /**
     * Paging starts at page 1 with 30 rows per request.
     */
    public int page_size = 30;
    public int page_index = 1;
    public boolean force_filter_date;
    public ArrayList<String> shop_ids;
    /**
     * Sort defaults to order_date descending, as set in OrderBy.
     */
    public OrderBy orderBy = new OrderBy();
    public ArrayList<String> other_labels = new ArrayList<>();
    public ArrayList<String> pay_labels = new ArrayList<>();
    public ArrayList<String> order_labels = new ArrayList<>();
    public OrderTabEnum orderTabEnum = OrderTabEnum.ALL;

    public int searhIndex = 0;
    /**
     * 订单状态
     */
    public ArrayList<String> statuss = new ArrayList<>();
    /**
     * 新增订单状态筛选
     */
    public ArrayList<String> types = new ArrayList<>();
    /**
     * 订单标签筛选
     */
    public ArrayList<String> labels = new ArrayList<>();
    /**
     * 物流公司
     */
    public ArrayList<String> l_ids = new ArrayList<>();

    public static class OrderBy implements Serializable {
        /**
         * field_name : order_date
         * sort_type : desc
         */

        public String field_name = "order_date";
        public String sort_type = "desc";
        public String sortStr;
    }

    public String remark = "";
    public boolean isExpandOtherLabel = true; //是否展开其他筛选条件
    /**
     * fastjson skips goodsText when writing and reading, so it stays on the client object only.
     */
    @JSONField(deserialize = false, serialize = false)
    public String goodsText;
}

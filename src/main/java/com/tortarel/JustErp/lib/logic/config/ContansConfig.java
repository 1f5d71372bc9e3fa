/*
 * Builds fixed option lists for a warehouse client as fastjson arrays of small JSON objects, each
 * pairing a display text with a key, id or flag and usually an index, with some entries also
 * carrying a warehouse id. No state is shared: every call assembles a new array, so callers may
 * change what they get back without affecting later calls. Two methods read flags from a
 * WMSSettingModel to decide whether extra entries are appended, and several lists reuse the same
 * key or id strings so that a value stored from one list can be matched in another. The string
 * constants serve as the flag values of the per-item scan list.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;

//配置
public class ContansConfig {

    /** 上架详情 */
    public  JSONArray getOnShelvesTypeArr()
    {
        // This is the only builder here that is not static, so it needs an instance to call. Each
        // staging location maps to a warehouse id that matches the pack_type and wh_id pairs in
        // getWareHousesArr: default to 1, in to 3, defective to 4 and return to 2. Entries are
        // added in index order 0 to 3, so index and array position agree.
        JSONArray onShelvesTypeArr;
        onShelvesTypeArr = new JSONArray();
        JSONObject defaultType = new JSONObject();
        defaultType.put("text", "通用暂存位");
        defaultType.put("key", "default");
        defaultType.put("wh_id", 1);
        defaultType.put("index", 0);
        defaultType.put("isShowValue", false);
        onShelvesTypeArr.add(defaultType);

        JSONObject in = new JSONObject();
        in.put("text", "进货暂存位");
        in.put("key", "in");
        in.put("index", 1);
        in.put("wh_id", 3);
        in.put("isShowValue", false);
        onShelvesTypeArr.add(in);

        JSONObject defective = new JSONObject();
        defective.put("text", "次品暂存位");
        defective.put("key", "defective");
        defective.put("index", 2);
        defective.put("wh_id", 4);
        defective.put("isShowValue", false);
        onShelvesTypeArr.add(defective);

        JSONObject returnType = new JSONObject();
        returnType.put("text", "销退暂存位");
        returnType.put("key", "return");
        returnType.put("index", 3);
        returnType.put("wh_id", 2);
        returnType.put("isShowValue", false);
        onShelvesTypeArr.add(returnType);


        return onShelvesTypeArr;
    }

    /**
     * The config argument is read directly, so passing null throws a NullPointerException. With
     * config.SkuOnlyOneBin false the result has two entries (default, in). With it true a third
     * entry, bin with index 2 and wh_id 4, is appended. Every entry carries type as the string
     * "1", not a number.
     */
    public JSONArray getOnShelvesType4ZuArr(WMSSettingModel config){
        JSONArray onShelvesTypeArr = new JSONArray();
        JSONObject defaultType = new JSONObject();
        defaultType.put("text", "普通上架");
        defaultType.put("key", "default");
        defaultType.put("wh_id", 1);
        defaultType.put("index", 0);
        defaultType.put("type", "1");
        defaultType.put("isShowValue", false);
        onShelvesTypeArr.add(defaultType);

        JSONObject in = new JSONObject();
        in.put("text", "进仓上架");
        in.put("key", "in");
        in.put("index", 1);
        in.put("wh_id", 3);
        in.put("type", "1");
        in.put("isShowValue", false);
        onShelvesTypeArr.add(in);

        // Both branches return the same array. The only difference is whether the bin entry was
        // appended before returning, so adding a return value here would change nothing for the
        // false case.
        if(config.SkuOnlyOneBin) {
            JSONObject bin = new JSONObject();
            bin.put("text", "仓位上架");
            bin.put("key", "bin");
            bin.put("index", 2);
            bin.put("wh_id", 4);
            bin.put("type", "1");
            bin.put("isShowValue", false);
            onShelvesTypeArr.add(bin);

            return  onShelvesTypeArr;
        }else {
            return  onShelvesTypeArr;
        }
    }

    /** 扫描类型 */
    public static JSONArray getScanTypeTypeArr()
    {
        // Scan types carry only text and index, with no key or id. A caller can therefore identify
        // an entry only by its index, 0 for normal scanning or 1 for large-order scanning, which
        // here equals the array position.
        JSONArray scanTypeTypeArr;
        scanTypeTypeArr = new JSONArray();
        JSONObject orderArr = new JSONObject();
        orderArr.put("text", "普通扫描");
        orderArr.put("index", 0);
        scanTypeTypeArr.add(orderArr);

        JSONObject numArr = new JSONObject();
        numArr.put("text", "大单扫描");
        numArr.put("index", 1);
        scanTypeTypeArr.add(numArr);

        return scanTypeTypeArr;
    }

    /**
     * 复核设置
     */
    public static JSONArray getCheckTypeArr()
    {
        // A new JSONObject is created before each add. If op were only refilled and not replaced,
        // the array would hold the same object three times, and every entry would show the last
        // text and id.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        // The ids check_print, only_check and disable_check are the same strings returned by
        // getCheckLidTypeArr, which differs only in shorter texts. A setting saved from either
        // list therefore resolves in the other.
        op.put("text", "复核已打印最后一张快递单号，余单自动补打");
        op.put("id", "check_print");
        op.put("index", 0);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "复核已打印最后一张快递单号，余单人工选择补打");
        op.put("id", "only_check");
        op.put("index", 1);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "不复核，人工处理未实际打印风险");
        op.put("id", "disable_check");
        op.put("index", 2);
        arr.add(op);

        return arr;
    }

    /**
     * 波次类型
     */
    public static JSONArray getWaveTypeArr()
    {
        // Ids are numeric strings and are neither contiguous nor in the same order as index. For
        // example, id "10" sits fourth, id "6" has index 3 and id "9" has index 6. Lookups should
        // therefore match on id rather than on array position or on index.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "所有类型");
        op.put("id", "0");
        op.put("index", 0);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "一单一货");
        op.put("id", "1");
        op.put("index", 1);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "一单多货");
        op.put("id", "2");
        op.put("index", 2);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "多件二次分拣");
        op.put("id", "10");
        op.put("index", 10);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "现场取货或大单");
        op.put("id", "6");
        op.put("index", 3);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "整箱拣货");
        op.put("id", "7");
        op.put("index", 4);
        arr.add(op);



        op = new JSONObject();
        op.put("text", "组团拣货");
        op.put("id", "9");
        op.put("index", 6);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "补货");
        op.put("id", "8");
        op.put("index", 5);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "采购退货");
        op.put("id", "5");
        op.put("index", 7);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "自由拣");
        op.put("id", "99");
        op.put("index", 8);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "订单拣");
        op.put("id", "101");
        op.put("index", 9);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "下架任务");
        op.put("id", "12");
        op.put("index", 10);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "快销批次");
        op.put("id", "13");
        op.put("index", 11);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "A+N批次");
        op.put("id", "15");
        op.put("index", 12);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "组装");
        op.put("id", "11");
        op.put("index", 13);
        arr.add(op);

        return arr;
    }

    /**
     * wh_id
     */
    public static JSONArray getWareHousesArr()
    {
        // Here index equals wh_id for all four warehouses, 1 to 4. The pack_type values default,
        // return, in and defective are the same keys used by the staging location list from
        // getOnShelvesTypeArr.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "主仓");
        op.put("index", 1);
        op.put("wh_id", 1);
        op.put("pack_type", "default");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "销退仓");
        op.put("index", 2);
        op.put("wh_id", 2);
        op.put("pack_type", "return");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "进货仓");
        op.put("index", 3);
        op.put("wh_id", 3);
        op.put("pack_type", "in");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "次品仓");
        op.put("index", 4);
        op.put("wh_id", 4);
        op.put("pack_type", "defective");
        arr.add(op);
        return arr;
    }

    /**
     * Inserting the pick entry at index 2 with wh_id 1 shifts the warehouses after it. Index
     * therefore no longer equals wh_id: for example, return has index 3 but wh_id 2. Two entries
     * share wh_id 1, so only pack_type tells default and pick apart.
     */
    public static JSONArray getToPackTypesArr(){
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "主仓");
        op.put("index", 1);
        op.put("wh_id", 1);
        op.put("pack_type", "default");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "拣货");
        op.put("index", 2);
        op.put("wh_id", 1);
        op.put("pack_type", "pick");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "销退仓");
        op.put("index", 3);
        op.put("wh_id", 2);
        op.put("pack_type", "return");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "进货仓");
        op.put("index", 4);
        op.put("wh_id", 3);
        op.put("pack_type", "in");
        arr.add(op);

        op = new JSONObject();
        op.put("text", "次品仓");
        op.put("index", 5);
        op.put("wh_id", 4);
        op.put("pack_type", "defective");
        arr.add(op);
        return arr;
    }


    /**
     * 快递单号复核设置
     */
    public static JSONArray getCheckLidTypeArr() {
        // These entries have the same ids and indexes as getCheckTypeArr (check_print 0,
        // only_check 1, disable_check 2). Only the display texts are shorter.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "复核并打印余单");
        op.put("id", "check_print");
        op.put("index", 0);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "仅复核提示");
        op.put("id", "only_check");
        op.put("index", 1);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "不复核");
        op.put("id", "disable_check");
        op.put("index", 2);
        arr.add(op);

        return arr;
    }

    /**
     * When show_scan_lid_all is true, two toggle entries with indexes 0 and 1 come first. The
     * three remaining actions keep indexes 2 to 4 either way. With the flag false, the array
     * positions 0 to 2 therefore hold indexes 2 to 4, so callers should dispatch on id or index,
     * not on position.
     */
    public static JSONArray getCheckout2Operate(boolean show_scan_lid_all) {
        JSONArray arr = new JSONArray();
        if (show_scan_lid_all) {
            JSONObject scan_lid = new JSONObject();
            scan_lid.put("text", "开启先扫描快递单号");
            scan_lid.put("id", "open_scan_lid");
            scan_lid.put("index", 0);
            arr.add(scan_lid);

            scan_lid = new JSONObject();
            scan_lid.put("text", "关闭先扫描快递单号");
            scan_lid.put("id", "close_scan_lid");
            scan_lid.put("index", 1);
            arr.add(scan_lid);
        }

        JSONObject op = new JSONObject();
        op.put("text", "挂起");
        op.put("id", "HangCheckout");
        op.put("index", 2);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "加载挂起");
        op.put("id", "LoadHang");
        op.put("index", 3);
        arr.add(op);

        op = new JSONObject();
        op.put("text", "放弃验货， 并重新开始");
        op.put("id", "GiveUpCheckout");
        op.put("index", 4);
        arr.add(op);
        return arr;
    }
    /**
     * 逐件扫描
     *
     */
    public static final String IN_COUNT_EACH = "IN_COUNT_EACH";
    /**
     * Each flag string is identical to its constant name. These are the values written to the flag
     * field by getEachScanTypeArr, so comparing a stored flag against these constants works by
     * plain string equality.
     */
    public static final String OUT_COUNT_EACH = "OUT_COUNT_EACH";
    public static final String ON_SHELVES_EACH = "ON_SHELVES_EACH";
    public static final String OFF_SHELVES_EACH = "OFF_SHELVES_EACH";
    public static final String IN_BOX_EACH = "IN_BOX_EACH";
    public static final String PICK_RETURN_EACH = "PICK_RETURN_EACH";
    public static final String INVENTORY_EACH = "INVENTORY_EACH";
    //移货逐件
    public static final String MOVE_GOODS_EACH = "MOVE_GOODS_EACH";
    // 采购退货逐件
    public static final String PURCHASE_OUT_EACH = "PURCHASE_OUT_EACH";

    public static final String SHIPPING_PACK_EACH = "SHIPPING_PACK_EACH";
    public static final String PICK_EACH = "PICK_EACH";
    public static final String FREE_PICK_EACH = "FREE_PICK_EACH";
    public static final String CHECKOUT_PICK_EACH = "CHECKOUT_PICK_EACH";
    public static final String AFTER_SCAN_EACH = "AFTER_SCAN_EACH";

    /**
     * The config argument must not be null, because config.CheckQty is read directly. The list
     * always holds twelve entries, in the order of the constants above, plus a thirteenth when
     * CheckQty is set. The entries carry text and flag only, with no index.
     */
    public static JSONArray getEachScanTypeArr(WMSSettingModel config) {
        JSONArray eachScanTypeArr = new JSONArray();
        JSONObject scanType = new JSONObject();
        scanType.put("text", "入库逐件扫描");
        scanType.put("flag", IN_COUNT_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "出库逐件扫描");
        scanType.put("flag", OUT_COUNT_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "上架逐件扫描");
        scanType.put("flag", ON_SHELVES_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "下架逐件扫描");
        scanType.put("flag", OFF_SHELVES_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "装箱逐件扫描");
        scanType.put("flag", IN_BOX_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "拣货归还逐件扫描");
        scanType.put("flag", PICK_RETURN_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "盘点逐件扫描");
        scanType.put("flag", INVENTORY_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "移货逐件扫描");
        scanType.put("flag", MOVE_GOODS_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "采购退货逐件扫描");
        scanType.put("flag", PURCHASE_OUT_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "发货装箱逐件扫描");
        scanType.put("flag", SHIPPING_PACK_EACH);
        eachScanTypeArr.add(scanType);

        scanType = new JSONObject();
        scanType.put("text", "拣货逐件扫描");
        scanType.put("flag", PICK_EACH);
        eachScanTypeArr.add(scanType);
        scanType = new JSONObject();
        scanType.put("text", "自由拣货逐件扫描");
        scanType.put("flag", FREE_PICK_EACH);
        eachScanTypeArr.add(scanType);
        // The checkout scan option is appended last and only when quantity checking is enabled.
        // Its presence therefore never shifts the positions of the twelve entries before it.
        if (config.CheckQty) {
            scanType = new JSONObject();
            scanType.put("text", "验货出库逐件扫描");
            scanType.put("flag", CHECKOUT_PICK_EACH);
            eachScanTypeArr.add(scanType);
        }
        return eachScanTypeArr;
    }

    /**
     * 重量
     */

    public static JSONArray getCheckWeightTypeArr()
    {
        // Weight modes have only text and a string id from "0" to "5", added in order, so an
        // entry's position equals its id read as a number. For example, position 4 is "4", weigh
        // after shipping, and position 5 is "5", decide automatically and ship.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "验货后称重");
        op.put("id", "0");
        arr.add(op);
        op = new JSONObject();
        op.put("text", "验货后称重并发货");
        op.put("id", "1");
        arr.add(op);
        op = new JSONObject();
        op.put("text", "无须验货称重");
        op.put("id", "2");
        arr.add(op);
        op = new JSONObject();
        op.put("text", "无须验货称重并发货");
        op.put("id", "3");
        arr.add(op);
        op = new JSONObject();
        op.put("text", "发货后称重");
        op.put("id", "4");
        arr.add(op);
        op = new JSONObject();
        op.put("text", "自动判断称重并发货");
        op.put("id", "5");
        arr.add(op);
        return arr;
    }

    /**
     * 上下架的用户选择
     */

    public static JSONArray getAddOnShelvesType()
    {
        // Each entry carries a value, a text and an href string, with no index or id. The href is
        // the only field that separates normal shelving from shelving by box, so callers route on
        // href.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("value", "");
        op.put("text", "普通上架");
        op.put("href", "putongshangjia");
        arr.add(op);
        op = new JSONObject();
        op.put("value", "");
        op.put("text", "按箱上架");
        op.put("href", "anxiangshangjia");
        arr.add(op);
        return arr;
    }

    /**
     * 销售出库的用户选择跳转
     */

    public static JSONArray getQuickSaleType()
    {
        // This list has the same value, text and href shape as getAddOnShelvesType, with three
        // picking modes: whole order, split order and void order. Routing is done on href.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("value", "");
        op.put("text", "整单拣选");
        op.put("href", "zhengdanjianxuan");
        arr.add(op);
        op = new JSONObject();
        op.put("value", "");
        op.put("text", "拆单拣选");
        op.put("href", "chaidanjianxuan");
        arr.add(op);
        op = new JSONObject();
        op.put("value", "");
        op.put("text", "废单拣选");
        op.put("href", "feidanjianxuan");
        arr.add(op);
        return arr;
    }



    /**
     * The key is a string count of hours since payment, as the texts state: "48" and "72" for paid
     * more than 48 or 72 hours, and "0" for the no-limit option. A consumer parsing the key as an
     * integer gets 0, 48 or 72.
     */
    public static JSONArray getOrderRangeArr(){
        JSONArray onShelvesTypeArr = new JSONArray();
        JSONObject defaultType = new JSONObject();
        defaultType.put("text", "不限");
        defaultType.put("key", "0");
        defaultType.put("wh_id", 1);
        defaultType.put("index", 0);
        defaultType.put("isShowValue", false);
        onShelvesTypeArr.add(defaultType);

        JSONObject in = new JSONObject();
        in.put("text", "付款超48小时");
        in.put("key", "48");
        in.put("index", 1);
        in.put("wh_id", 3);
        in.put("isShowValue", false);
        onShelvesTypeArr.add(in);

        JSONObject defective = new JSONObject();
        defective.put("text", "付款超72小时");
        defective.put("key", "72");
        defective.put("index", 2);
        defective.put("wh_id", 4);
        defective.put("isShowValue", false);
        onShelvesTypeArr.add(defective);


        return onShelvesTypeArr;
    }

    /**
     * Keys are the strings all, qty and amount, meaning no limit, a minimum arrival rate and a
     * minimum arrival amount. Both all and qty carry wh_id 1, so wh_id does not tell these entries
     * apart; the key does.
     */
    public static JSONArray getSpliteRangeArr(){
        JSONArray onShelvesTypeArr = new JSONArray();
        JSONObject defaultType = new JSONObject();
        defaultType.put("text", "不限");
        defaultType.put("key", "all");
        defaultType.put("wh_id", 1);
        defaultType.put("index", 0);
        defaultType.put("isShowValue", false);
        onShelvesTypeArr.add(defaultType);

        JSONObject in = new JSONObject();
        in.put("text", "最低到货率");
        in.put("key", "qty");
        in.put("wh_id", 1);
        in.put("index", 1);
        in.put("isShowValue", false);
        onShelvesTypeArr.add(in);

        JSONObject defective = new JSONObject();
        defective.put("text", "最低到货金额");
        defective.put("key", "amount");
        defective.put("index", 2);
        defective.put("wh_id", 3);
        defective.put("isShowValue", false);
        onShelvesTypeArr.add(defective);

        return onShelvesTypeArr;
    }

    /**
     * Unlike the other range lists, key here is a Boolean: true for arrived and false for out of
     * stock. A consumer must compare it as a boolean, because a string comparison against "true"
     * would not match.
     */
    public static JSONArray getSnScanRangeArr(){
        JSONArray onShelvesTypeArr = new JSONArray();
        JSONObject defaultType = new JSONObject();
        defaultType.put("text", "到货");
        defaultType.put("key", true);
        defaultType.put("wh_id", 1);
        defaultType.put("index", 0);
        defaultType.put("isShowValue", false);
        onShelvesTypeArr.add(defaultType);

        JSONObject in = new JSONObject();
        in.put("text", "缺货");
        in.put("key", false);
        in.put("index", 1);
        in.put("wh_id", 3);
        in.put("isShowValue", false);
        onShelvesTypeArr.add(in);

        return onShelvesTypeArr;
    }

    /**
     * 任务波次类型
     */
    public static JSONArray getTaskWaveTypeArr()
    {
        // Task wave ids "88", "89" and "90" (bulk, inbound, replenishment) do not overlap those in
        // getWaveTypeArr, except for "0" for all types. Here index runs 0 to 3 in array order.
        JSONArray arr = new JSONArray();
        JSONObject op = new JSONObject();
        op.put("text", "所有类型");
        op.put("id", "0");
        op.put("index", 0);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "散货");
        op.put("id", "88");
        op.put("index", 1);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "进仓");
        op.put("id", "89");
        op.put("index", 2);
        arr.add(op);
        op = new JSONObject();
        op.put("text", "补货");
        op.put("id", "90");
        op.put("index", 3);
        arr.add(op);
        return arr;
    }
}

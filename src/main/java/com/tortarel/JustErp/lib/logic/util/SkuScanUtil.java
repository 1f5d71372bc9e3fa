/*
 * Collects the scanned SKU records of one scanning session and merges repeats by SkuId.
 * appandSkuInfo stores each new scan in both a display list and a SkuId-keyed map that hold the
 * same SkuInfo objects, so a quantity added through the map also shows in the list. The first scan
 * fixes whether the session is in serial-number (SN) mode, and a later scan of the other kind is
 * rejected with Msg set. In SN mode each scanned code is kept so verifyEnable can refuse repeats,
 * and buildAllIn folds preset counts from SkuListMap into the same two collections.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 扫码工具类
 *
 * */
public class SkuScanUtil {
    /**
     * Set by appandSkuInfo when a scan is rejected; nothing in this class clears it on success.
     */
    public String Msg = null;
    public int SupplierId = 0; //供应商
    public int wh_id = -9000; //仓库
    public String Bin = null; //区间
    public String UserString1 = null;
    public String UserString2 = null;
    public int UserInt1 = 0; //关联明细id，可明细生产，采购
    /**
     * Taken from the first appended SkuInfo; it switches verifyEnable and getSnSku between SN and
     * plain behaviour.
     */
    public boolean isSkuSn;
    public SkuInfo activeSkuInfo = null;

    private List<SkuInfo> skuInfos = new ArrayList<>();
    /**
     * Keyed by SkuId, with each value being the same object held in skuInfos, so a Qty change
     * through either view is seen by both.
     */
    private Map<String, SkuInfo> mSkuInfoMap = new HashMap<>();

    public List<String> SkuList = new ArrayList<>();
    /**
     * Read only by buildAllIn, which adds each nonzero count here to the matching entry.
     */
    public Map<String, Integer> SkuListMap = new HashMap<>();

    /**
     * 验证扫描的唯一码是否有效
     *
     * @param skuId 唯一码sku
     * @return true,有效; false,无效
     */
    public boolean verifyEnable(String skuId) {

        // In plain mode the same code may be scanned any number of times.
        if (!isSkuSn)
            return true;

        // Checks the ScanSkuId stored on each list entry and the codes merged into its skuSnsList.
        for (int i = 0; i < skuInfos.size(); i++) {
            if (skuInfos.get(i).ScanSkuId.equals(skuId)
                    || (skuInfos.get(i).skuSnsList != null && skuInfos.get(i).skuSnsList.contains(skuId)))
                return false;
        }
        return true;
    }

    /*
      得到总数量
     */
    public int getSumQty() {
        int result = 0;
        for (int i = 0; i < skuInfos.size(); i++) {
            // Repeats are merged into one entry, so this totals every appended Qty plus counts
            // added by buildAllIn; e.g. A qty 1, A qty 2 and B qty 1 give 4.
            result += skuInfos.get(i).Qty;
        }
        return result;
    }

    /**
     * 获取scanSkuList
     *
     * @return
     */
    public List<SkuInfo> getSkuInfos() {
        return skuInfos;
    }

    public boolean removeSkuInfo(int pos) {
        SkuInfo si;
        // A position at or past the end returns false and changes nothing.
        if (skuInfos != null && skuInfos.size() > pos) {
            si = skuInfos.get(pos);
            skuInfos.remove(pos);
            // The map entry is dropped too, so getQty, getSkuQty and getSnSku stop reporting the
            // removed item.
            mSkuInfoMap.remove(si.SkuId);
            return true;
        }


        return false;
    }

    /**
     * 添加扫码结果
     */
    public boolean appandSkuInfo(SkuInfo skuInfo) {
        if (skuInfos.size() == 0) {
            // The first scan into an empty list decides the mode; once removeSkuInfo empties the
            // list, the next scan decides it again.
            isSkuSn = skuInfo.IsSkuSN;
        } else {
            if (isSkuSn != skuInfo.IsSkuSN) {
                Msg = "唯一码和非唯一码不能混合扫，请确认!";

                return false;
            }
        }
        // For a repeated SkuId only the stored entry's Qty grows; e.g. A qty 1 then A qty 2 leaves
        // one list entry with Qty 3, and the second object is not kept.
        if (mSkuInfoMap.containsKey(skuInfo.SkuId)) {
            mSkuInfoMap.get(skuInfo.SkuId).Qty = mSkuInfoMap.get(skuInfo.SkuId).Qty + skuInfo.Qty;
        } else {
            mSkuInfoMap.put(skuInfo.SkuId, skuInfo);
            skuInfos.add(skuInfo);
        }

        // In SN mode the scanned code goes onto the stored entry's list, so one entry gathers
        // every code scanned for its SkuId.
        if (skuInfo.IsSkuSN)
            mSkuInfoMap.get(skuInfo.SkuId).skuSnsList.add(skuInfo.ScanSkuId);
        return true;
    }


    /**
     * 根据sku获取数量
     *
     * @param skuId sku
     * @return
     */
    public int getQty(String skuId) {
        if (mSkuInfoMap.containsKey(skuId)) {
            return mSkuInfoMap.get(skuId).Qty;
        } else {
            return 0;
        }
    }

    /**
     * 获取唯一码Sku
     *
     * @return
     */
    public HashMap<String, String> getSnSku() {
        HashMap<String, String> sns = new HashMap<>();
        // Returns null rather than an empty map when the session is not in SN mode.
        if (!isSkuSn)
            return null;
        for (Map.Entry<String, SkuInfo> skuMap : mSkuInfoMap.entrySet()) { //循环所有扫描到的库存信息
            if (skuMap.getValue().skuSnsList == null || skuMap.getValue().skuSnsList.size() == 0)// 如果sn码为空，跳过
                continue;
            for (String sn : skuMap.getValue().skuSnsList) {
                // Maps each serial code back to its SkuId; e.g. codes X1 and X2 under SKU A give
                // {X1: A, X2: A}.
                sns.put(sn, skuMap.getKey());
            }
        }
        return sns;
    }

    public HashMap<String, Integer> getSkuQty() {
        // A new map is built on each call, so changing it does not alter the session's quantities.
        HashMap<String, Integer> skuQty = new HashMap<>();
        for (Map.Entry<String, SkuInfo> skuMap : mSkuInfoMap.entrySet()) { //循环所有扫描到的库存信息
            skuQty.put(skuMap.getKey(), skuMap.getValue().Qty);
        }
        return skuQty;
    }

    /**
     * 获取第一个满足条件的SkuInfo
     *
     * @param skuId 唯一码SKu
     * @return
     */
    public SkuInfo getSkuInfoFirst(String skuId) {
        // getSkuInfo returns the match itself in first-match mode, or null when nothing matches,
        // so the cast only ever sees a SkuInfo.
        Object result = getSkuInfo(skuId, true);
        if (result == null)
            return null;
        return (SkuInfo) result;
    }

    /**
     * 按扫描码查找SkuInfo
     *
     * @param skuId   扫描码
     * @param isFirst true,返回第一个匹配项; false,返回全部匹配项列表
     * @return
     */
    private Object getSkuInfo(String skuId, boolean isFirst) {
        if (StringUtil.isEmpty(skuId))
            return null;
        List<SkuInfo> result = null;
        // The list exists only in all-matches mode; in first-match mode a miss falls through and
        // returns null.
        if (!isFirst)
            result = new ArrayList<>();
        for (SkuInfo obj : skuInfos) {
            if (StringUtil.isEmpty(obj.ScanSkuId))
                continue;
            // Matching here ignores case, while verifyEnable compares with exact equals.
            if (obj.ScanSkuId.equalsIgnoreCase(skuId)) {
                if (isFirst)
                    return obj;
                result.add(obj);
            }
        }
        return result;
    }

    public void buildAllIn() {
        SkuInfo sku;
        for (Map.Entry<String, Integer> skuObj : SkuListMap.entrySet()) {
            // Zero counts are skipped so no empty entry is created.
            if (skuObj.getValue() == 0)
                continue;
            sku = null;
            for (SkuInfo a : skuInfos) {
                // An existing entry is found by SkuId ignoring case; without one, a new SkuInfo is
                // appended to the list.
                if (a.SkuId.equalsIgnoreCase(skuObj.getKey())) {
                    sku = a;
                    break;
                }
            }
            if (sku == null) {
                sku = new SkuInfo();
                skuInfos.add(sku);
            }
            // SkuId takes the map key's spelling and the map is keyed by it; e.g. {A: 2} over an
            // existing A with Qty 1 leaves Qty 3.
            sku.SkuId = skuObj.getKey();
            sku.Qty += skuObj.getValue();
            mSkuInfoMap.put(skuObj.getKey(), sku);

        }
    }
}

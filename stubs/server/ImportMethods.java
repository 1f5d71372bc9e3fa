/*
 * Part of the stand-in for the ERP web API (see ErpServer; it is not the real server): the spreadsheet
 * import of the quick-start guide (ImportGoodsActivity). GetUploadInfo hands out an upload url on this
 * server (/upload/<docId>; ErpServer keeps what is PUT there); ImportItemSkus and ImportPurchaser read that
 * workbook (.xls only: first sheet, a header row naming the columns) into the goods ("item", see
 * GoodsMethods) or the buyers ("partner_a", see ReportMethods):
 *  - goods: 商品编码 (a sku code) required, 商品名称 required for a new code, which becomes a style of its
 *    own with one sku; an old code takes the new name with isCover
 *  - buyers: 开单名称 required, 客户名称; with isCover an old 开单名称 counts as imported, its 客户名称 kept
 * Without isCover an old code or 开单名称 is an error row.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.function.BiFunction;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import static server.PurchaseMethods.empty;
import static server.PurchaseMethods.now;

public class ImportMethods {

    public static void register(ErpServer s) {
        s.on("/jht/webapi/file.aspx#GetUploadInfo", c -> {
            c.user();
            JSONObject d = new JSONObject(true);
            d.put("docId", s.newId());
            d.put("uploadUrl", s.url() + "/upload/" + d.getString("docId"));
            d.put("contentType", "application/vnd.ms-excel");
            return d;
        });
        s.on(GoodsMethods.ITEM + "ImportItemSkus", c -> read(s, c, (row, cover) -> {
            String code = row.getString("商品编码"), name = row.getString("商品名称");
            if (empty(code)) return "商品编码不能为空";
            JSONObject item = GoodsMethods.itemOfSku(c, code);
            if (item != null && !cover) return "商品编码【" + code + "】已存在";
            if (item == null && empty(name)) return "新增商品【" + code + "】的商品名称不能为空";
            if (item == null) {
                item = c.table("item").computeIfAbsent(code, k -> JSONObject.parseObject(
                        "{pic:'',sale_price:'0',cost_price:'0',supplier_id:'',supplier_name:'',item_labels:[],remark:'',c_id:'',labels:'',onsale:1,skus:[]}"));
                item.putIfAbsent("i_id", code);
                item.putIfAbsent("created", now());
                item.putIfAbsent("autoid", s.newId());
                JSONObject sku = JSONObject.parseObject("{properties_value:'',sale_price:'0',cost_price:'0',qty:'0',pic:'',bin:''}");
                sku.put("sku_id", code);
                sku.put("autoid", s.newId());
                item.getJSONArray("skus").add(sku);
            }
            if (!empty(name)) item.put("name", name);
            return null;
        }));
        s.on("/jht/webapi/purchaser.aspx#ImportPurchaser", c -> read(s, c, (row, cover) -> {
            String alias = row.getString("开单名称");
            if (empty(alias)) return "开单名称不能为空";
            for (JSONObject b : c.table("partner_a").values()) {
                if (alias.equals(b.getString("name"))) return cover ? null : "开单名称【" + alias + "】已存在";
            }
            JSONObject b = new JSONObject();
            b.put("alias", alias);
            b.put("co_name", empty(row.getString("客户名称")) ? alias : row.getString("客户名称"));
            ReportMethods.savePurchaser(c, b);
            return null;
        }));
    }

    /** Hands each row of the uploaded workbook (fields by header) to one, which answers an error or null; answers the counts. */
    private static Object read(ErpServer s, ErpServer.Call c, BiFunction<JSONObject, Boolean, String> one) throws Exception {
        byte[] file = s.uploads.get("/upload/" + c.obj(0).getString("docId"));
        if (file == null) throw new ErpServer.Fail("文件未上传");
        JSONArray errors = new JSONArray();
        int ok = 0;
        try {
            Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(file)).getSheet(0);
            for (int r = 1; r < sheet.getRows(); r++) {
                JSONObject row = new JSONObject();
                for (int k = 0; k < sheet.getColumns(); k++) row.put(sheet.getCell(k, 0).getContents().trim(), sheet.getCell(k, r).getContents().trim());
                String error = one.apply(row, c.obj(0).getBooleanValue("isCover"));
                if (error == null) ok++;
                else errors.add("第" + (r + 1) + "行：" + error);
            }
        } catch (BiffException e) {
            errors.add("只能导入.xls格式的Excel文件");
        }
        JSONObject d = new JSONObject(true);
        d.put("SuccessCount", ok);
        d.put("ErrorCount", errors.size());
        d.put("ErrorList", errors);
        return d;
    }
}

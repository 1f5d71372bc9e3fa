/*
 * Writes .xls files with the jxl library in two stages. initExcel creates the file, overwriting
 * any old one, with a sheet and a bold header row. Each write* method then turns its model list
 * into string rows and hands them to appendRows, which reopens the file and adds the rows below
 * whatever the first sheet already holds. Calls must therefore come in that order; an append to a
 * file that initExcel never made logs the error and returns false.
 */
package com.tortarel.juhuotong.util;

import android.content.Context;
import android.util.Log;

import com.tortarel.juhuotong.model.InoutGoodsModel;
import com.tortarel.juhuotong.model.sku.SkuModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出Excel(.xls)：initExcel 先建文件、工作表和表头行，write* 方法再把数据行追加到第一个工作表。
 */
public class ExcelUtil {

    private static final String TAG = "ExcelUtil";

    /**
     * 创建Excel文件、名为 sheetName 的工作表，第一行写入表头 colName。已有同名文件会被覆盖。
     */
    public static void initExcel(String fileName, String sheetName, String[] colName) {
        // Declared outside the try so that the finally block can close it even when createSheet or
        // addCell throws.
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            // Missing parent folders are made first, so a path into a new folder can still be
            // written.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            WritableCellFormat headerFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
            // One header cell goes into row 0 for each entry of colName, and each of those columns
            // gets width 16. A null colName throws inside the try and is only logged.
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col], headerFormat));
                sheet.setColumnView(col, 16);
            }
            // Nothing reaches the file until write(). Any exception is logged and not reported to
            // the caller, because this method returns nothing.
            workbook.write();
        } catch (Exception e) {
            Log.e(TAG, "initExcel: " + e.getMessage());
        } finally {
            closeQuietly(workbook);
        }
    }

    /**
     * 商品资料：款号、颜色、商品编码、售价
     */
    public static boolean writeObjListToExcel(List<SkuModel> objList, String fileName, Context c) {
        // A null list or null items add no rows, so appendRows can run with zero rows; it then
        // rewrites the file unchanged and returns true.
        List<String[]> rows = new ArrayList<>();
        if (objList != null) {
            for (SkuModel sku : objList) {
                if (sku == null) {
                    continue;
                }
                rows.add(new String[]{sku.i_id, sku.properties_value, sku.sku_id, sku.sale_price});
            }
        }
        return appendRows(fileName, rows);
    }

    /**
     * 出库商品统计：款号、颜色规格、欠货客户数、欠货数、库存、已发数。每行之后跟随其 skus 子行。
     */
    public static boolean writeInoutSkuListToExcel(List<InoutGoodsModel> objList, String fileName, Context c) {
        List<String[]> rows = new ArrayList<>();
        if (objList != null) {
            for (InoutGoodsModel item : objList) {
                // Each parent row is followed directly by its skus children in list order, so a
                // parent with two skus yields three consecutive rows. Children's own skus are not
                // walked.
                addInoutSkuRow(rows, item);
                if (item != null && item.skus != null) {
                    for (InoutGoodsModel sku : item.skus) {
                        addInoutSkuRow(rows, sku);
                    }
                }
            }
        }
        return appendRows(fileName, rows);
    }

    private static void addInoutSkuRow(List<String[]> rows, InoutGoodsModel m) {
        if (m == null) {
            return;
        }
        // A null field stays null here and becomes an empty cell in appendRows.
        rows.add(new String[]{m.i_id, m.properties_value, m.drp_co_id_qty, m.lack_qty, m.stock_qty, m.out_qty});
    }

    /**
     * 出库客户统计：采购商、店铺、订单号、款号、商品名称、颜色规格、已发数、欠货数、业务员、发货仓。
     */
    public static boolean writeInoutDrpListToExcel2(List<InoutGoodsModel> objList, String fileName, Context c) {
        List<String[]> rows = new ArrayList<>();
        if (objList != null) {
            for (InoutGoodsModel item : objList) {
                // Same parent-then-children layout as writeInoutSkuListToExcel, but with the ten
                // customer columns.
                addInoutDrpRow(rows, item);
                if (item != null && item.skus != null) {
                    for (InoutGoodsModel sku : item.skus) {
                        addInoutDrpRow(rows, sku);
                    }
                }
            }
        }
        return appendRows(fileName, rows);
    }

    private static void addInoutDrpRow(List<String[]> rows, InoutGoodsModel m) {
        if (m == null) {
            return;
        }
        rows.add(new String[]{m.drp_co_name, m.shop_name, m.o_id, m.i_id, m.name, m.properties_value,
                m.out_qty, m.lack_qty, m.creator_name, m.warehouse});
    }

    /**
     * 在第一个工作表的已有内容之后追加数据行；文件须先由 initExcel 创建。
     */
    private static boolean appendRows(String fileName, List<String[]> rows) {
        Workbook book = null;
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            // jxl cannot edit a workbook in place. The file is read into book, a writable copy of
            // it is created over the same file, and write() replaces the contents with that copy
            // plus the new rows.
            book = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, book);
            WritableSheet sheet = workbook.getSheet(0);
            // getRows counts the rows already used. With only the header present, the first data
            // row lands at index 1, and a second append starts after the first append's rows.
            int start = sheet.getRows();
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                for (int col = 0; col < row.length; col++) {
                    sheet.addCell(new Label(col, start + i, row[col] == null ? "" : row[col]));
                }
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "appendRows: " + e.getMessage());
            return false;
        } finally {
            // The writable copy is closed before the read-only source, and both are closed even
            // after a failure.
            closeQuietly(workbook);
            if (book != null) {
                book.close();
            }
        }
    }

    /**
     * Close errors are logged and swallowed, so they cannot change the result the caller already
     * has.
     */
    private static void closeQuietly(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception e) {
                Log.e(TAG, "close: " + e.getMessage());
            }
        }
    }
}

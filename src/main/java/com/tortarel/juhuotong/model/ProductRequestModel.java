/*
 * Product list result: ProductModel entries plus an isnext string.
 */
package com.tortarel.juhuotong.model;

import com.tortarel.juhuotong.model.sku.ProductModel;

import java.util.List;

public class ProductRequestModel {
    public List<ProductModel> datas;
    public String isnext;
}

/*
 * Serializable holder for a transfer's sending warehouse id, receiving warehouse id and a created
 * value.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;

/**
 * 调拨仓库实体对象
 */
public class AllocateWarehouseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String wms_co_id;//发出仓ID
    public String created;//仓库名称
    public String link_co_id;//调入仓ID
}

package com.tortarel.juhuotong.model;

/**
 * scanner where from
 */
public enum  ScannerTypeEnum {
    /**
     * Declared order fixes ordinal(), so append new sources after KDJH.
     */
    DKSH,
    KHQS,
    KDJH
}

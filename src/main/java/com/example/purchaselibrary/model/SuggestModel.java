package com.example.purchaselibrary.model;

/**
 * 采购建议列表的一行。The list rows bind no fields yet, so it carries none.
 */
public class SuggestModel {
}

/*
 * Holds a supplier's name and id as public, mutable fields, with no checks.
 */
package com.tortarel.JustErp.lib.utils.model;

public class AddSupplierEvent {
    public String name;
    public String id;
}

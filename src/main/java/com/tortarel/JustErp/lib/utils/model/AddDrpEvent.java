/*
 * Carries an id and a name as public, mutable event fields.
 */
package com.tortarel.JustErp.lib.utils.model;

public class AddDrpEvent {
    public String id;
    public String name;
}

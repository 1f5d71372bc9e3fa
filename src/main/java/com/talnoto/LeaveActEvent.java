/*
 * Empty type with no fields; an instance carries meaning only through its class.
 */
package com.talnoto;

public class LeaveActEvent {
}

/*
 * Stand-in for JPTabBar (com.jpeng.jptabbar); not the real library.
 * Written from the app's callers: only the members they use.
 */
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the host Activity's field holding the String[] of tab titles; JPTabBar reads it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Titles {
}

/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tortarel.juhuotong.ui.factory;

public class FactoryController {
}

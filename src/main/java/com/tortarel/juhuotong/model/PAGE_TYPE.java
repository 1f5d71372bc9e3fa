/*
 * Screen modes: password login, code login and registration.
 */
package com.tortarel.juhuotong.model;

public enum PAGE_TYPE {
    PWD_LOGIN,
    CODE_LOGIN,
    REGISTER;
}

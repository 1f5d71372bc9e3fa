/*
 * Plain holder for a status code, a message and a list of T items.
 */
package com.tortarel.common_http.model.base;

import java.util.List;

public class BaseListResult<T> {

    public int code;
    public String mssage;
    public List<T> subjects;
}

/*
 * Paging parameters whose defaults request page index 1 with a page size of 2000.
 */
package com.tortarel.juhuotong.ui.home.model;

public class PageModel {
    public int pageSize=2000;
    public int pageIndex=1;
}

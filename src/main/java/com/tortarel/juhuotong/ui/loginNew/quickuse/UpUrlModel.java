/*
 * Plain holder for upload and document URL data; its string fields default to empty strings rather
 * than null, and isCover defaults to false.
 */
package com.tortarel.juhuotong.ui.loginNew.quickuse;

public class UpUrlModel {

    public String uploadUrl = "";
    public String fileUrl = "";
    public String contentType = "";
    public String docId = "";
    public String docUrl = "";
    public boolean isCover;
    public String actionType = "";
    public String accessObjectName = "";
    public String domain = "";
}

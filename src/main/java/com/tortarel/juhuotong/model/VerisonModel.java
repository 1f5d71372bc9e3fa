/*
 * App version record: type, name, id, file paths, package name, file size, version name, update
 * text, change date, and the IsApple and IsOver flags.
 */
package com.tortarel.juhuotong.model;

public class VerisonModel {
    public String Type;
    public String Name;
    public int Id;
    public String Plist;
    public String FilePath;
    public String PackName;
    public boolean IsApple;
    public String AppStoreFilePath;
    public String VersionName;
    public String UpdateContent;
    public boolean IsOver;
    public double FileSize;
    public String ChangeDate;
}

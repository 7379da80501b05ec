/*
 * Response of the version endpoint. Gson fills the public fields by the names in the JSON sample
 * inside the class, and keys missing from the response leave the fields at false, 0 or null.
 */
package com.taotao.doubanzhaofang.data;

public class VersionUpdate {


    /*
    {
    "versionName": "string",
    "versionCode": 0,
    "shouldUpdate": true,
    "updateDesc": "string",
    "forceUpdate": true,
    "downloadOnMarket": true,
    "downloadUrl": "string",
    "packageSize": 0,
    "marketPackageName": [
        "string"
    ]
}
     */
    public String versionName;
    public int versionCode;
    public boolean shouldUpdate;
    public String updateDesc;
    public boolean forceUpdate;
    public boolean downloadOnMarket;
    public String downloadUrl;
    public long packageSize;
    public String[] marketPackageName;
}

package com.quavitra.mumudroidadapter.models;

/**
 * code 200 is success; arg1 carries the reply's value (the user id of an init).
 */
public class BaseResp {
    public int code = -1;
    public String arg1 = "";
}

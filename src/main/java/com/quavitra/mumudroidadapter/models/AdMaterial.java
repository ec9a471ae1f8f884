/*
 * One size of an ad's picture: its address, width and height.
 */
package com.quavitra.mumudroidadapter.models;

public class AdMaterial {
    public String url;
    public int width;
    public int height;
}

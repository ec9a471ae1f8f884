package com.quavitra.mumudroidadapter.models;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    public String id;
    public String title;
    public String subtitle;
    /** Opened when the ad is tapped. */
    public String url;
    /** The same picture in several sizes. */
    public List<AdMaterial> materials = new ArrayList<>();
}

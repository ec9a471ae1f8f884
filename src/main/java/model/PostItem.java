package model;

/**
 * One post of the notices list ("活动预告"): its tag and title.
 */
public class PostItem {
    public String tag;
    public String title;

    public PostItem(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }
}

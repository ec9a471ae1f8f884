package util;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import model.PostItem;

/**
 * Loads the notices list from the app site on a background thread, then sends message 200 to the
 * handler (500 when it fails); getPosts() holds the last list loaded.
 */
public class PostLoader {
    public static final String POSTS_URL = "http://www.clockapp.example/timeview/timeview_posts.php?format=json";
    public static ArrayList<PostItem> posts = null;

    public static void load(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray rows = new JSONArray(HttpUtil.get(POSTS_URL));
                    ArrayList<PostItem> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        list.add(new PostItem(row.getString("tag"), row.getString("title")));
                    }
                    posts = list;
                    handler.sendEmptyMessage(200);
                } catch (Exception e) {
                    DebugLog.log("PostLoader", String.valueOf(e));
                    handler.sendEmptyMessage(500);
                }
            }
        }).start();
    }

    public static ArrayList<PostItem> getPosts() {
        return posts;
    }
}

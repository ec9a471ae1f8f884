/*
 * Tests for parsing server replies into AdSrcResp and InitRequestResp, and for JsonConfig's typed
 * lookups. Rows are kept only when ret is 200, missing string fields come back as empty strings,
 * and lookups on bad or absent values fall back to the given default.
 */
package com.quavitra.ads.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

    @Test
    public void sourceRowsOnlyOn200WithMissingFieldsDefaulted() {
        // The config field is itself JSON inside a string, hence the doubly escaped quotes.
        AdSrcResp ok = AdSrcResp.parseModel("{\"ret\":200,\"rows\":[{\"id\":\"S1\",\"unionid\":\"quavitra\","
                + "\"config\":\"{\\\"appid\\\":\\\"A\\\"}\"},{}]}");
        // total is absent from this reply and reads as -1.
        assertEquals(-1, ok.total);
        assertEquals(2, ok.rows.size());
        assertEquals("quavitra", ok.rows.get(0).unionid);
        assertEquals("A", ok.rows.get(0).getStr("appid"));
        // The empty object {} still becomes a row, with id and config as empty strings.
        assertEquals("", ok.rows.get(1).id);
        assertEquals("", ok.rows.get(1).config);

        AdSrcResp refused = AdSrcResp.parseModel("{\"ret\":400,\"msg\":\"no unit\",\"rows\":[{}]}");
        // Any ret other than 200 leaves rows null even when the reply carries rows; msg is still
        // read.
        assertNull(refused.rows);
        assertEquals("no unit", refused.msg);

        AdSrcResp broken = AdSrcResp.parseModel("<html>");
        // Text that isn't JSON gives ret -1 and no rows.
        assertEquals(-1, broken.ret);
        assertNull(broken.rows);
    }

    @Test
    public void unionRowsOnlyOn200() {
        InitRequestResp ok = InitRequestResp.parseModel("{\"ret\":200,\"total\":2,\"rows\":[{\"unionid\":\"csjplatform\","
                + "\"config\":\"{}\"},{\"config\":\"x\"}]}");
        assertEquals(2, ok.total);
        // getID returns the row's unionid, or an empty string when it is missing.
        assertEquals("csjplatform", ok.rows.get(0).getID());
        assertEquals("", ok.rows.get(1).getID());
        assertEquals("x", ok.rows.get(1).config);

        // A 200 reply without rows gives an empty list rather than null, unlike a non-200 reply.
        assertEquals(0, InitRequestResp.parseModel("{\"ret\":200}").rows.size());
        assertNull(InitRequestResp.parseModel("{\"ret\":500,\"rows\":[]}").rows);
    }

    @Test
    public void typedLookupsFallBackToTheirDefaults() {
        JsonConfig config = new JsonConfig();
        config.config = "{\"n\":\"abc\",\"w\":320,\"e\":\"\"}";
        // A non-numeric value falls back to the default, as does an empty string for getStr.
        assertEquals(5, config.getInt("n", 5));
        assertEquals(320, config.getInt("w"));
        assertEquals("d", config.getStr("e", "d"));
        assertEquals("d", config.getStr("missing", "d"));

        JsonConfig broken = new JsonConfig();
        broken.config = "not json";
        // When config can't be parsed, getInt returns its default and getValue an empty string.
        assertEquals(7, broken.getInt("w", 7));
        assertEquals("", broken.getValue("w"));
    }
}

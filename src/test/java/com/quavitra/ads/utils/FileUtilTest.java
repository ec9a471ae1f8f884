package com.quavitra.ads.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTextAndReadsBackItsFirstLine() {
        String path = new File(folder.getRoot(), "cache.txt").getPath();
        FileUtil.writeText(path, "  first line  \nsecond line");
        assertEquals("first line", FileUtil.readText(path));

        FileUtil.writeText(path, "replaced");
        assertEquals("replaced", FileUtil.readText(path));
    }

    @Test
    public void missingFileOrPathReadsEmpty() {
        assertEquals("", FileUtil.readText(new File(folder.getRoot(), "none.txt").getPath()));
        assertEquals("", FileUtil.readText(""));
    }
}

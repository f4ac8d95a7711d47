package com.zenneto.ford;

import com.zenneto.ford.cache.CacheUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startDownloadsThePackageAndOpensTheMainScreen() {
        MainActivity main = startApp();
        assertEquals("3", new CacheUtils(main).getVersion());
        assertTrue(BaseApplication.Session.DATA_PROJECT_TREE.has("Pages"));
    }
}

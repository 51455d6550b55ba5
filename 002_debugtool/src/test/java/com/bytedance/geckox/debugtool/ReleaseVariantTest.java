/*
 * The release variant: the host's calls build and do nothing.
 */
package com.bytedance.geckox.debugtool;

import com.bytedance.geckox.debugtool.utils.GeckoInternalResHelper;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Calls each entry point of the debug tool and its resource helper with null or plain arguments,
 * expecting none to throw, isEnable to report false and activeInternalChannelIfNeeded to return
 * null.
 */
public class ReleaseVariantTest {
    @Test
    public void callsAreNoOps() {
        GeckoDebugTool.enable(null, null);
        GeckoDebugTool.debug(null, null, null);
        assertFalse(GeckoDebugTool.isEnable(null));
        GeckoInternalResHelper.setDefaultAssetConfig("a.json", "target", "assets");
        GeckoInternalResHelper.terminateUpdateIfNeeded(null);
        assertNull(GeckoInternalResHelper.activeInternalChannelIfNeeded(null));
    }
}

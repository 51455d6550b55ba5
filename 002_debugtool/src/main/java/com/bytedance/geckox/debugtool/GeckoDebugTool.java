/*
 * Exposes debug-tool entry points that keep no shared state, so callers may invoke them in any
 * order.
 */
package com.bytedance.geckox.debugtool;

import android.content.Context;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.debug.GeckoDebugConfig;
import com.bytedance.geckox.listener.ListenerProvider;

/** 调试工具入口的空实现，所有方法都不做任何动作。 */
public class GeckoDebugTool {
  public static void enable(Context context) {}

  public static void disable(Context context) {}

  public static boolean isEnable(Context context) {
    // Stays false even after enable, since enable records nothing.
    return false;
  }

  public static void enable(Context context, GeckoDebugConfig config) {}

  /**
   * Arguments are ignored, so nulls cause no error.
   */
  public static void debug(
      GeckoClient client, GeckoConfig config, ListenerProvider listenerProvider) {}
}

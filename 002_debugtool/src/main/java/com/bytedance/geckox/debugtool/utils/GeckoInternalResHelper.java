/*
 * Provides internal-resource hooks that leave the client and config untouched and report a channel
 * only when given a context.
 */
package com.bytedance.geckox.debugtool.utils;

import android.content.Context;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.geckox.GeckoConfig;

/** 本类仅用于标识位置，不做任何逻辑。 */
public class GeckoInternalResHelper {
  /** Does nothing in this build. */
  public static void useInternalVersionIfNeeded(GeckoClient client, GeckoConfig config) {}

  /** Does nothing in this build. */
  public static void setDefaultAssetConfig(String config, String targetPath, String assetPath) {}

  /** Does nothing in this build. */
  public static void terminateUpdateIfNeeded(GeckoConfig config) {}

  /** Returns null for a null context, otherwise an empty channel name. */
  public static String activeInternalChannelIfNeeded(Context context) {
    // The context is only null-checked, never read further.
    return context == null ? null : "";
  }
}

/*
 * Stand-in for the update SDK's package description (outside code that can't be had), written for
 * the debug tool. One entry of the update server's check answer: the channel's new version, its
 * full zip and, when the server has one from the local version, a patch.
 */
package com.bytedance.geckox.model;

public class UpdatePackage {
    String accessKey;
    String channel;
    long version;
    String url;
    String md5;
    /** Local version the patch applies to; 0 when the server offers no patch. */
    long patchFrom;
    String patchUrl;
    String patchMd5;
    /** MD5 of the merged folder's files, see MD5Utils.folderMd5. */
    String mergedMd5;

    public String getAccessKey() {
        return accessKey;
    }

    public String getChannel() {
        return channel;
    }

    public long getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getPatchFrom() {
        return patchFrom;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public String getMergedMd5() {
        return mergedMd5;
    }
}

/*
 * Stand-in for the update SDK's debug settings (outside code that can't be had), written for the
 * debug tool: what the tool needs to build its own clients, the access keys with their types and
 * the groups that "update all" checks.
 */
package com.bytedance.geckox.debug;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.bytedance.geckox.net.INetWork;

import java.io.File;
import java.util.List;

public class GeckoDebugConfig {
    public enum AccessKeyType {
        TEST("test"), ONLINE("online");

        private final String mValue;

        AccessKeyType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    private final Builder mBuilder;

    private GeckoDebugConfig(Builder builder) {
        mBuilder = builder;
    }

    public Context getContext() {
        return mBuilder.context;
    }

    public File getResRootDir() {
        return mBuilder.resRootDir;
    }

    public String[] getAllAccessKeys() {
        if (mBuilder.accessKeys == null) {
            return null;
        }
        String[] keys = new String[mBuilder.accessKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = mBuilder.accessKeys.get(i).first;
        }
        return keys;
    }

    /** The type given for the key, or null for an unknown key or a key given without one. */
    public AccessKeyType getAccessKeyType(String accessKey) {
        if (mBuilder.accessKeys != null) {
            for (Pair<String, AccessKeyType> pair : mBuilder.accessKeys) {
                if (pair.first.equals(accessKey)) {
                    return pair.second;
                }
            }
        }
        return null;
    }

    public String[] getGroupType() {
        return mBuilder.groupType;
    }

    public long getAppId() {
        return mBuilder.appId;
    }

    public String getVersion() {
        return mBuilder.appVersion;
    }

    public INetWork getNetWork() {
        return mBuilder.netWork;
    }

    public String getDeviceId() {
        return mBuilder.deviceId;
    }

    public String getUid() {
        return mBuilder.uid;
    }

    public String getRegion() {
        return mBuilder.region;
    }

    public String getHost() {
        return mBuilder.host;
    }

    public String getAppKey() {
        return mBuilder.appKey;
    }

    public String getAppSecretKey() {
        return mBuilder.appSecretKey;
    }

    public static class Builder {
        private final Application context;
        private File resRootDir;
        private List<Pair<String, AccessKeyType>> accessKeys;
        private String[] groupType;
        private long appId;
        private String appVersion;
        private INetWork netWork;
        private String deviceId;
        private String uid;
        private String region;
        private String host;
        private String appKey;
        private String appSecretKey;

        public Builder(Application context) {
            this.context = context;
        }

        public Builder resRootDir(File resRootDir) {
            this.resRootDir = resRootDir;
            return this;
        }

        public Builder allAccessKeys(List<Pair<String, AccessKeyType>> accessKeys) {
            this.accessKeys = accessKeys;
            return this;
        }

        public Builder groupType(String[] groupType) {
            this.groupType = groupType;
            return this;
        }

        public Builder appId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder netStack(INetWork netWork) {
            this.netWork = netWork;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecretKey(String appSecretKey) {
            this.appSecretKey = appSecretKey;
            return this;
        }

        public GeckoDebugConfig build() {
            return new GeckoDebugConfig(this);
        }
    }
}

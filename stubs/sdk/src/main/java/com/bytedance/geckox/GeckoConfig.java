/*
 * Stand-in for the update SDK's client settings (outside code that can't be had), written for the
 * debug tool. The network lives in the private field mNetWork, which the tool swaps by reflection.
 */
package com.bytedance.geckox;

import android.content.Context;

import com.bytedance.geckox.net.INetWork;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GeckoConfig {
    private final Context mContext;
    private INetWork mNetWork;
    private final File mResRootDir;
    private final List<String> mAllLocalAccessKeys;
    private final List<String> mAccessKeys;
    private final long mAppId;
    private final String mAppVersion;
    private final String mDeviceId;
    private final String mUid;
    private final String mRegion;
    private final String mHost;
    private final String mAppKey;
    private final String mAppSecretKey;

    private GeckoConfig(Builder builder) {
        mContext = builder.context;
        mNetWork = builder.netWork;
        mResRootDir = builder.resRootDir;
        mAllLocalAccessKeys = builder.allLocalAccessKeys == null ? null : Arrays.asList(builder.allLocalAccessKeys);
        mAccessKeys = builder.accessKeys == null ? null : Arrays.asList(builder.accessKeys);
        mAppId = builder.appId;
        mAppVersion = builder.appVersion;
        mDeviceId = builder.deviceId;
        mUid = builder.uid;
        mRegion = builder.region;
        mHost = builder.host;
        mAppKey = builder.appKey;
        mAppSecretKey = builder.appSecretKey;
    }

    public Context getContext() {
        return mContext;
    }

    public INetWork getNetWork() {
        return mNetWork;
    }

    public File getResRootDir() {
        return mResRootDir;
    }

    public List<String> getAllLocalAccessKeys() {
        return mAllLocalAccessKeys;
    }

    public List<String> getAccessKeys() {
        return mAccessKeys;
    }

    public long getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUid() {
        return mUid;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getHost() {
        return mHost;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppSecretKey() {
        return mAppSecretKey;
    }

    public static class Builder {
        private final Context context;
        private INetWork netWork;
        private File resRootDir;
        private String[] allLocalAccessKeys;
        private String[] accessKeys;
        private long appId;
        private String appVersion;
        private String deviceId;
        private String uid;
        private String region;
        private String host;
        private String appKey;
        private String appSecretKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder netStack(INetWork netWork) {
            this.netWork = netWork;
            return this;
        }

        public Builder resRootDir(File resRootDir) {
            this.resRootDir = resRootDir;
            return this;
        }

        public Builder allLocalAccessKeys(String... accessKeys) {
            this.allLocalAccessKeys = accessKeys;
            return this;
        }

        public Builder accessKey(String... accessKeys) {
            this.accessKeys = accessKeys;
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

        public GeckoConfig build() {
            return new GeckoConfig(this);
        }
    }
}

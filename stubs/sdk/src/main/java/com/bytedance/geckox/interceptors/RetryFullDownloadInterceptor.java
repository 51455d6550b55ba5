/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. Picks the address of a package's full zip; its output, the address with the
 * package, is what the later full-route steps and their listeners read from the chain.
 */
package com.bytedance.geckox.interceptors;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

public class RetryFullDownloadInterceptor extends Interceptor<UpdatePackage, Pair<Uri, UpdatePackage>> {
    @Override
    protected Pair<Uri, UpdatePackage> intercept(Chain<?> chain, UpdatePackage updatePackage) {
        return new Pair<>(Uri.parse(updatePackage.getUrl()), updatePackage);
    }
}

/*
 * Stand-in for the update SDK's pipeline step (outside code that can't be had), written for the
 * debug tool. The stand-in's patch is a zip of the files that are new or changed since the
 * local version, plus a text entry __deleted__ that lists, one a line, the paths removed since.
 * The merge copies the local version's res to a folder in the cache, lays the patch over it and
 * removes the listed paths.
 */
package com.bytedance.geckox.interceptors.zip.patch;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.geckox.GeckoConfig;
import com.bytedance.geckox.interceptors.RetryPatchDownloadInterceptor;
import com.bytedance.geckox.model.UpdatePackage;
import com.bytedance.geckox.utils.FileUtils;
import com.bytedance.geckox.utils.UnZipUtils;
import com.bytedance.pipeline.Chain;
import com.bytedance.pipeline.Interceptor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MergePatchZipInterceptor extends Interceptor<File, File> {
    private final GeckoConfig mConfig;

    public MergePatchZipInterceptor(GeckoConfig config) {
        mConfig = config;
    }

    @Override
    protected File intercept(Chain<?> chain, File patch) throws Exception {
        UpdatePackage pkg = ((Pair<Uri, UpdatePackage>) chain.getOutputForType(RetryPatchDownloadInterceptor.class)).second;
        Path old = new File(mConfig.getResRootDir(),
                pkg.getAccessKey() + "/" + pkg.getChannel() + "/" + pkg.getPatchFrom() + "/res").toPath();
        File merged = new File(patch.getParentFile(), patch.getName() + "-merged");
        FileUtils.delete(merged);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(old)) {
            files = walk.collect(Collectors.toList());
        }
        for (Path file : files) {
            Files.copy(file, merged.toPath().resolve(old.relativize(file).toString()));
        }
        UnZipUtils.upzipWithoutCheck(new FileInputStream(patch), merged.getAbsolutePath());
        File deleted = new File(merged, "__deleted__");
        if (deleted.exists()) {
            for (String path : Files.readAllLines(deleted.toPath())) {
                if (!path.isEmpty()) {
                    FileUtils.delete(new File(merged, path));
                }
            }
            deleted.delete();
        }
        patch.delete();
        return merged;
    }
}

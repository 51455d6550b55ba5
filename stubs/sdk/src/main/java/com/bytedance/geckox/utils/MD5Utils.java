/*
 * Part of the update SDK stand-in (outside code that can't be had), written for the debug tool.
 * MD5 of a file, and of a folder's files as the stand-in update server states it for a merged
 * patch: over each file, sorted by its path relative to the folder, the path, a zero byte and the
 * content.
 */
package com.bytedance.geckox.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MD5Utils {
    public static String fileMd5(File file) throws IOException {
        MessageDigest digest = md5();
        digest.update(Files.readAllBytes(file.toPath()));
        return hex(digest);
    }

    public static String folderMd5(File folder) throws IOException {
        Path root = folder.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        MessageDigest digest = md5();
        for (Path file : files) {
            digest.update(root.relativize(file).toString().replace(File.separatorChar, '/')
                    .getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(Files.readAllBytes(file));
        }
        return hex(digest);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(MessageDigest digest) {
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}

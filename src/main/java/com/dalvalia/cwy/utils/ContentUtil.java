/*
 * Copies a content URI shared from the WeChat file provider into a file in the app's external
 * cache directory and returns that file's absolute path. Any other URI yields null without being
 * read. The copy is named after the last segment of the URI path, lowercased, so two shares with
 * the same name overwrite the same cache file.
 */
package com.dalvalia.cwy.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * content://URI 复制为外部缓存目录中的真实文件，并返回其绝对路径
 */

public class ContentUtil {
    /**
     * 仅处理微信分享来的文件，其他URI返回null
     */
    public static String uriToFile(Context context, Uri uri) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();
        String fileName = uri.getPath().toLowerCase();
        //字符截取从最右边名称
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

        //微信分享来的文件
        if (uri.toString().toLowerCase().startsWith("content://com.tencent.mm.external.fileprovider")) {
            //创建一个流与输出流
            File destination = new File(context.getExternalCacheDir(), fileName);
            // The input is opened before the output so that the outer finally closes it even when
            // creating the destination file fails.
            InputStream inputStream = contentResolver.openInputStream(uri);
            try {
                OutputStream outputStream = new FileOutputStream(destination);
                try {
                    //1MB的缓存大小去复制
                    byte[] bytes = new byte[1024 * 1024];
                    int readLen = 0;
                    // read returns -1 at end of stream; a zero-length read writes nothing and
                    // loops again.
                    while ((readLen = inputStream.read(bytes)) >= 0) {
                        outputStream.write(bytes, 0, readLen);
                    }
                } finally {
                    //关流
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
            return destination.getAbsoluteFile().getPath();
        }
        return null;
    }
}

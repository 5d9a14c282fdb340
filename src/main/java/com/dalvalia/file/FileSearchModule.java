/*
 * React Native module that gives JavaScript local file operations: MediaStore file listing by
 * extension and optional title text, reading a file as Base64, resolving and writing into the
 * public Download directory, asking the media scanner to index a path, and starting downloads
 * through a bound DownloadService. The query methods read four columns, filter rows in Java, hand
 * the list to QueryResponse (paginated when asked) and return JSON through the callback. Download
 * progress goes from the service listener, registered when conn connects, to JavaScript as
 * DOWNLOAD_PROGRESS events; conn and isBindService are the state shared by download() and that
 * listener.
 */
package com.dalvalia.file;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvalia.file.bean.CommonResponse;
import com.dalvalia.file.bean.FileInfo;
import com.dalvalia.file.bean.QueryResponse;
import com.dalvalia.file.common.EquivalentTypeEnum;
import com.dalvalia.file.common.Response;
import com.dalvalia.file.common.SupportQuickSearchFileExtensions;
import com.dalvalia.file.service.DownloadService;
import com.dalvalia.file.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileSearchModule extends ReactContextBaseJavaModule {

    /**
     * HTML escaping is off, so characters such as < > = & stay literal; only stringToBase64 uses
     * this instance, while the other methods build a default Gson that escapes them.
     */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ReactApplicationContext reactApplicationContext;
    /**
     * Holds the result of the latest bindService call in download(); the progress listener unbinds
     * on completion only when it is true.
     */
    private boolean isBindService = false;
    private static final String DOWNLOAD_PROGRESS_EVENT_NAME = "DOWNLOAD_PROGRESS";

    @Override
    public String getName() {
        // JavaScript looks the module up by this name among the native modules.
        return "LocalFileSystemModule";
    }

    /**
     * Package-private, so only code in this package can create the module; the context serves
     * content queries, broadcasts, service binding and event emission.
     */
    FileSearchModule(ReactApplicationContext context) {
        super(context);
        reactApplicationContext = context;
    }

    /**
     * Runs synchronously on the JavaScript thread, so the whole MediaStore scan blocks it;
     * extension is "other" for the all-files branch, otherwise a supported extension matched
     * case-sensitively against paths.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void queryFileByExtension(String extension, ReadableMap params, Callback callback) {
        // 是否代表查询所有文件
        boolean isAll = extension.equals("other");
        ContentResolver resolver = reactApplicationContext.getContentResolver();
        //指定查询的uri, 资源库地址
        Uri uri = MediaStore.Files.getContentUri("external");
        QueryResponse queryResponse = new QueryResponse();

        // response data
        List<FileInfo> rows = new ArrayList<>();
        // 项目中的扩展名必须有对应的mimeType
        if (!isAll) {
            // When the extension has a paired type in EquivalentTypeEnum, that type's MIME is
            // queried too and its suffix is accepted by the row filter.
            boolean contain = EquivalentTypeEnum.contain(extension);
            // The projection order fixes the cursor indexes used below: 0 title, 1 size, 2 path, 3
            // date added. With MIME A for the extension and B for its equivalent, the selection
            // reads mime_type in ('A','B'), otherwise mime_type in ('A'); valueOf throws
            // IllegalArgumentException when the upper-cased name is no
            // SupportQuickSearchFileExtensions constant. Rows come newest first.
            Cursor cursor = resolver.query(uri, new String[]{
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_ADDED}
                    , MediaStore.Files.FileColumns.MIME_TYPE + " in ('" + SupportQuickSearchFileExtensions.valueOf(extension.toUpperCase(Locale.ROOT)).getMime() +
                    (contain ? "','" + SupportQuickSearchFileExtensions.valueOf(EquivalentTypeEnum.valueOf(extension.toUpperCase(Locale.ROOT)).getEquivalentType().toUpperCase(Locale.ROOT).toUpperCase(Locale.ROOT)).getMime() + "')" : "')"),
                    null,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    FileInfo info = new FileInfo();

                    //title
                    if ((cursor.getString(0)) != null &&
                            (cursor.getString(2).endsWith("." + extension) || cursor.getString(2).endsWith("." + (contain ? EquivalentTypeEnum.valueOf(extension.toUpperCase()).getEquivalentType() : extension))) &&
                            !cursor.getString(0).startsWith(".") &&
                            new File(cursor.getString(2)).canRead()) {
                        info.setFilename(cursor.getString(0));
                        //size
                        info.setSize(StringUtil.byte2SuitableUnit(cursor.getString(1)));
                        //path
                        info.setPath(cursor.getString(2));
                        //date
                        info.setDate(StringUtil.timeStamp2String(cursor.getString(3)));
                        //type
                        info.setType(extension);
                        rows.add(info);
                    }
                }

                // Pagination is applied only when both keys are present; with one or neither,
                // querySuccess receives the whole list.
                if (params.hasKey("perPageSize") && params.hasKey("currentPage")) {
                    queryResponse.querySuccess(rows, params);
                } else {
                    queryResponse.querySuccess(rows);
                }

                } finally {
                    // Closing in finally releases the cursor even when converting a row throws.
                    cursor.close();
                }
            }

        } else {
            // With no selection every MediaStore files row is read, newest first, and filtering
            // happens in Java.
            Cursor cursor = resolver.query(uri, new String[]{
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_ADDED}
                    , null
                    , null
                    ,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    FileInfo info = new FileInfo();
                    // The row is added at the first supported extension its path does not end
                    // with, and break stops the loop so each row is added at most once.
                    for (SupportQuickSearchFileExtensions value : SupportQuickSearchFileExtensions.values()) {
                        if ((cursor.getString(0)) != null &&
                                (!cursor.getString(2).endsWith("." + value.getType()) &&
                                        !cursor.getString(0).startsWith(".") &&
                                        new File(cursor.getString(2)).canRead())) {
                            info.setFilename(cursor.getString(0));
                            //size
                            info.setSize(StringUtil.byte2SuitableUnit(cursor.getString(1)));
                            //path
                            info.setPath(cursor.getString(2));
                            //date
                            info.setDate(StringUtil.timeStamp2String(cursor.getString(3)));
                            //type
                            info.setType(cursor.getString(2).substring(cursor.getString(2).lastIndexOf(".") + 1));
                            rows.add(info);
                            break;
                        }
                    }
                }

                if (params.hasKey("perPageSize") && params.hasKey("currentPage")) {
                    queryResponse.querySuccess(rows, params);
                } else {
                    queryResponse.querySuccess(rows);
                }

                } finally {
                    cursor.close();
                }
            }
        }

        // When the query returns null the response is serialized as constructed, without
        // querySuccess.
        callback.invoke(new Gson().toJson(queryResponse).toString());
    }

    /**
     * Same flow as queryFileByExtension plus a title filter: fileName is bound as a selection
     * argument wrapped in %, so titles containing it anywhere match, and any % or _ in fileName
     * also acts as a LIKE wildcard.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void queryFileByExtensionAndFileName(String extension, String fileName, ReadableMap params, Callback callback) {
        // 是否代表查询所有文件
        boolean isAll = extension.equals("other");
        ContentResolver resolver = reactApplicationContext.getContentResolver();
        //指定查询的uri, 资源库地址
        Uri uri = MediaStore.Files.getContentUri("external");
        QueryResponse queryResponse = new QueryResponse();
        // response data
        List<FileInfo> rows = new ArrayList<>();
        // 项目中的扩展名必须有对应的mimeType
        if (!isAll) {
            boolean contain = EquivalentTypeEnum.contain(extension);
            // The title condition is joined with "and" after the MIME list, so both must hold; the
            // ? takes its value from the argument array, not from string concatenation.
            Cursor cursor = resolver.query(uri, new String[]{
                            MediaStore.Files.FileColumns.TITLE, // title
                            MediaStore.Files.FileColumns.SIZE, // size
                            MediaStore.Files.FileColumns.DATA, // path
                            MediaStore.Files.FileColumns.DATE_ADDED // date
                    }
                    , MediaStore.Files.FileColumns.MIME_TYPE + " in ('" + SupportQuickSearchFileExtensions.valueOf(extension.toUpperCase(Locale.ROOT)).getMime() +
                            (contain ? "','" + SupportQuickSearchFileExtensions.valueOf(EquivalentTypeEnum.valueOf(extension.toUpperCase(Locale.ROOT)).getEquivalentType().toUpperCase(Locale.ROOT).toUpperCase(Locale.ROOT)).getMime() + "')" : "')")
                            + " and " + MediaStore.Files.FileColumns.TITLE + " like ?",
                    new String[]{"%" + fileName + "%"},
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    FileInfo info = new FileInfo();

                    //title
                    if ((cursor.getString(0)) != null &&
                            (cursor.getString(2).endsWith("." + extension) || cursor.getString(2).endsWith("." + (contain ? EquivalentTypeEnum.valueOf(extension.toUpperCase()).getEquivalentType() : extension))) &&
                            !cursor.getString(0).startsWith(".") &&
                            new File(cursor.getString(2)).canRead()) {
                        info.setFilename(cursor.getString(0));
                        //size
                        info.setSize(StringUtil.byte2SuitableUnit(cursor.getString(1)));
                        //path
                        info.setPath(cursor.getString(2));
                        //date
                        info.setDate(StringUtil.timeStamp2String(cursor.getString(3)));
                        //type
                        info.setType(extension);
                        rows.add(info);
                    }
                }

                if (params.hasKey("perPageSize") && params.hasKey("currentPage")) {
                    queryResponse.querySuccess(rows, params);
                } else {
                    queryResponse.querySuccess(rows);
                }

                } finally {
                    cursor.close();
                }
            }
            // 全部文件
        } else {
            // In the all-files case the title LIKE is the only selection, so MIME type plays no
            // part.
            Cursor cursor = resolver.query(uri, new String[]{
                            MediaStore.Files.FileColumns.TITLE,
                            MediaStore.Files.FileColumns.SIZE,
                            MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.DATE_ADDED}
                    , MediaStore.Files.FileColumns.TITLE + " like ?"
                    , new String[]{"%" + fileName + "%"}
                    ,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    FileInfo info = new FileInfo();
                    for (SupportQuickSearchFileExtensions value : SupportQuickSearchFileExtensions.values()) {
                        if ((cursor.getString(0)) != null &&
                                (!cursor.getString(2).endsWith("." + value.getType()) &&
                                        !cursor.getString(0).startsWith(".") &&
                                        new File(cursor.getString(2)).canRead())) {
                            info.setFilename(cursor.getString(0));
                            //size
                            info.setSize(StringUtil.byte2SuitableUnit(cursor.getString(1)));
                            //path
                            info.setPath(cursor.getString(2));
                            //date
                            info.setDate(StringUtil.timeStamp2String(cursor.getString(3)));
                            //type
                            info.setType(cursor.getString(2).substring(cursor.getString(2).lastIndexOf(".") + 1));
                            rows.add(info);
                            break;
                        }
                    }
                }

                if (params.hasKey("perPageSize") && params.hasKey("currentPage")) {
                    queryResponse.querySuccess(rows, params);
                } else {
                    queryResponse.querySuccess(rows);
                }

                } finally {
                    cursor.close();
                }
            }
        }

        // The default Gson used here escapes HTML characters in titles and paths, unlike the
        // shared gson field.
        callback.invoke(new Gson().toJson(queryResponse).toString());
    }

    /**
     * Reads a whole file and returns it as Base64 inside a CommonResponse JSON string; a missing,
     * unreadable or empty file returns without invoking the callback.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void transFileToBase64(String filePath, Callback callback) {
        File file = new File(filePath);
        if (file.exists() && file.isFile() && file.canRead()) {
            byte[] readData = null;
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call, so the
                // whole file is held in memory at once.
                readData = new byte[fin.available()];
                fin.read(readData);
                fin.close();
            } catch (IOException e) {
                // The stream is closed if it was opened, ignoring a second failure, and the first
                // exception's message goes back as a failure response.
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException ignored) {
                    }
                }
                callback.invoke(new Gson().toJson(CommonResponse.fail(e.getMessage())).toString());
                return;
            }

            if (readData != null && readData.length > 0) {
                // NO_WRAP keeps the output on one line; the bytes of "hi" encode to "aGk=".
                String base64 = Base64.encodeToString(readData, Base64.NO_WRAP);
                callback.invoke(new Gson().toJson(CommonResponse.success(base64)).toString());
            }
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void getAvailableDownloadPath(Callback callback) {
        // With external root /sdcard the path is /sdcard/Download; success is reported only when
        // this process can both read and write that directory.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        File file = new File(path);
        if (file.canWrite() && file.canRead()) {
            callback.invoke(new Gson().toJson(CommonResponse.success(path)));
        } else {
            callback.invoke(new Gson().toJson(CommonResponse.fail("公共下载路径不可读写，请手动选择可下载路径")));
        }
    }

    /**
     * 刷新系统媒体库
     *
     * @param path 必须有效的绝对路径
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void refreshMedia(String path) {
        // From KitKat on, the scanner indexes the file itself and the completion listener
        // rebroadcasts its content URI; older versions broadcast a media-mounted intent for the
        // parent directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Passing null MIME types leaves the scanner to infer the type from the file.
            MediaScannerConnection.scanFile(reactApplicationContext, new String[]{new File(path).getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Runs after the scan finishes; uri is null when the scan did not add
                            // the file.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            reactApplicationContext.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            // getParent returns null for a path with no parent, and new File(null) then throws
            // NullPointerException, so the path must include a directory.
            String relDir = new File(path).getParent();
            File file = new File(relDir);
            reactApplicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(file.getAbsoluteFile())));
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = false)
    public void download(String url) {
        // The URL travels as the download_url extra; BIND_AUTO_CREATE creates the service if
        // needed, and progress arrives through conn once it connects.
        Intent intent = new Intent(reactApplicationContext, DownloadService.class);
        intent.putExtra("download_url", url);
        // Every call rebinds the same conn and overwrites this flag with the new bind result.
        isBindService = reactApplicationContext
                .bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @ReactMethod
    public void base64ToLocal(String fileData, String fileName, Promise promise) {
        // DEFAULT decoding accepts line breaks in the input; malformed Base64 throws
        // IllegalArgumentException here, before the promise is settled.
        byte[] data = android.util.Base64.decode(fileData, android.util.Base64.DEFAULT);
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        File savePath = new File(path);
        if (savePath.canWrite() && savePath.canRead()) {
            // 写入下载目录下的目标文件
            File saveFile = new File(path + File.separator + fileName);
            try {
                // Canonical paths resolve .. and symbolic links, so "../a.txt" fails this prefix
                // test, as does an empty name whose path is the directory itself; both are
                // rejected.
                if (!saveFile.getCanonicalPath().startsWith(savePath.getCanonicalPath() + File.separator)) {
                    promise.reject("下载失败");
                    return;
                }
                // FileOutputStream truncates an existing file of the same name, and a name with a
                // missing subfolder fails to open and lands in the IOException rejection;
                // try-with-resources closes the stream, and the promise resolves with the absolute
                // path only after the write returns.
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    outputStream.write(data);
                    promise.resolve(saveFile.getAbsoluteFile().toString());
                }
            } catch (IOException e) {
                promise.reject("下载失败");
            }
        } else {
            promise.reject("相关路径无权限");
        }
    }


    @ReactMethod
    public void stringToBase64(String data, Promise promise) {
        // getBytes uses the platform default charset; the result is wrapped in Response, not
        // CommonResponse, and serialized by the shared non-escaping gson.
        String encodeToString = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        promise.resolve(gson.toJson(Response.success(encodeToString)));
    }

    /**
     * One instance serves every download() call and is also the handle passed to unbindService.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder from DownloadService to be a DownloadBinder; any other
            // binder throws ClassCastException.
            DownloadService.DownloadBinder myBinder = (DownloadService.DownloadBinder) service;
            myBinder.getService().setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float current) {
                    // Exactly 2 marks completion: with a recorded bind it emits 100 and unbinds.
                    // Any other value is scaled and truncated, so 0.456 emits 45, and 2 without a
                    // recorded bind emits 200.
                    if (isBindService && current == 2f) {
                        // 下载完成的状态
                        ((DeviceEventManagerModule.RCTDeviceEventEmitter)
                                reactApplicationContext.getJSModule(
                                        DeviceEventManagerModule.RCTDeviceEventEmitter.class))
                                .emit(DOWNLOAD_PROGRESS_EVENT_NAME, 100);
                        // isBindService keeps its value after unbinding until the next download()
                        // call.
                        reactApplicationContext.unbindService(conn);
                    } else {
                        ((DeviceEventManagerModule.RCTDeviceEventEmitter)
                                reactApplicationContext.getJSModule(
                                        DeviceEventManagerModule.RCTDeviceEventEmitter.class))
                                .emit(DOWNLOAD_PROGRESS_EVENT_NAME, (int) (current * 100));
                    }

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

}

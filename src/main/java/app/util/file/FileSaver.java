/*
 * Decodes a Base64 string and writes the bytes to a named file in the app's download directory.
 * save rejects empty data at once, gets the directory from StorageHelper and creates it when it is
 * missing, then hands off to saveToFile, which runs the write on AppConfig's executor. The task
 * returns the file path, or null after an IOException. The AsyncCallback turns null into a toast
 * plus onFailure, and an error reported by the executor also ends in onFailure.
 */
package app.util.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import app.api.endpoints.AppConfig2;
import app.core.common.lib.utils.storage.StorageHelper;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.core.lib.task.callback.AsyncCallback;

import com.lorriren.xaid.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class FileSaver {

    public static void save(Context context, final String base64Code, final String fileName,
                            final SaveCallback callback) {
        // Null or empty data fails at once, before any storage or executor work.
        if (TextUtils.isEmpty(base64Code)) {
            callback.onFailure();
            return;
        }
        StorageHelper storageHelper = StorageHelper.getInstance(context);
        String downloadPath = storageHelper.getStorageDirPath(Environment.DIRECTORY_DOWNLOADS,
            AppConfig2.appDirectory);//下载目录
        File path = new File(downloadPath);
        if (!path.exists()) {//文件夹不存在时，先创建
            // Creates any missing parent folders too; if creation fails, the later
            // FileOutputStream throws and the save ends in onFailure.
            path.mkdirs();//创建文件夹
        }
        saveToFile(path, base64Code, fileName, callback);
    }

    /**
     * 保存数据到文件，并控制文件命名
     */
    public static void saveToFile(final File path, final String base64Code, final String fileName,
                                  final SaveCallback callback) {
        AppConfig.INSTANCE.getExecutor().doTask(new Callable<String>() {
            @Override
            public String call() {
                FileOutputStream fileOutputStream = null;
                String result = null;
                try {
                    File file = new File(path, fileName);
                    // An existing file is kept and then overwritten, because FileOutputStream
                    // truncates it when opened.
                    if (!file.exists()) {
                        file.createNewFile();
                    }//先得到文件对象，利用给定的文件名
                    fileOutputStream = new FileOutputStream(file);
                    // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException,
                    // which is not an IOException, so this catch does not handle it.
                    byte[] healthDocStream = Base64.decode(base64Code, 0);
                    fileOutputStream.write(healthDocStream);//将字符串写入到指定的路径下的文件中
                    fileOutputStream.flush();
                    // Closed here and again in finally; a second close of a FileOutputStream has
                    // no effect.
                    fileOutputStream.close();
                    // Set only after a successful write, so a null result means an IOException
                    // occurred.
                    result = file.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }
        }, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                // A null path means the write in call() failed.
                if (path == null) {
                    ToastUtils.showText("保存文件失败");
                    callback.onFailure();
                    return;
                }
                callback.onSuccess(path);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils2.error(e.getMessage(), e);
                callback.onFailure();
            }
        });
    }

    /**
     * Outcome of a save: the written file's path, or a failure with no detail.
     */
    public interface SaveCallback {
        void onSuccess(String path);

        void onFailure();
    }
}

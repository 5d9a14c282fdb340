/*
 * Resolves and creates app storage folders, saves bitmaps there as JPEG files, and turns NV21
 * camera preview frames into bitmaps. getInstance shares one helper through a weak reference, and
 * that helper's context decides where the folders resolve. saveBitmap writes into the Pictures
 * area under the AppConfig2.appDirectory subfolder chosen by getStorageDirPath.
 */
package app.core.common.lib.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import app.api.endpoints.AppConfig2;
import app.logging.LogUtils2;

public class StorageHelper {



    /**
     * Held weakly, so the shared helper can be garbage collected whenever no caller holds it;
     * getInstance then builds a fresh one from the context it is given.
     */
    public static WeakReference<StorageHelper> instanceRef;

    public Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }



    public static StorageHelper getInstance(Context context){

        // While the cached helper is alive, later contexts are ignored and the first one passed
        // stays in use.
        if(instanceRef==null ||instanceRef.get()==null){
            instanceRef=new WeakReference<>(new StorageHelper(context));
        }

        return instanceRef.get();
    }

    public File toFile(String path){
        return TextUtils.isEmpty(path)?null:new File(path);
    }

    /**
     * 存储路径
     * @param type eg：Environment.DIRECTORY_ALARMS
     * @param subPath 手动指定子目录
     * @return
     */
    public String getStorageDirPath(String type,String subPath){
        File file;
        String path;
        // The internal files directory is used only when external storage is both not mounted and
        // removable; a non-removable volume takes the external branch whatever its state.
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()){
            LogUtils2.log("sdcard is no avaliable ");
            path=context.getFilesDir()+ File.separator+subPath;
            file=new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }else{
            LogUtils2.log("sdcard media mounted");
            file=context.getExternalFilesDir(type);
            // With an empty or null subPath the type directory itself is returned and nothing is
            // created.
            if(!TextUtils.isEmpty(subPath)){
                File theChildFile=new File(file,subPath);
                if(!theChildFile.exists()){
                    theChildFile.mkdirs();
                }
                return theChildFile.getAbsolutePath();
            }
            return file.getAbsolutePath();
        }
    }



    public String saveBitmap(String filename,Bitmap bitmap){
        FileOutputStream fos;
        String filePath=null;
        String dirPath=getStorageDirPath(Environment.DIRECTORY_PICTURES, AppConfig2.appDirectory);
        try {
            File file=new File(dirPath,filename);
            // An existing file of the same name is deleted first, so the new JPEG at quality 90
            // replaces it; on IOException the method returns null instead of a path.
            if(file.exists()){
                file.delete();
            }

            fos=new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG,90,fos);
            fos.flush();
            fos.close();

            filePath=file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;

    }

    /**
     * byte[] 转化成bitmap
     * @param bytes
     * @param previewWidth
     * @param previewHeight
     * @return
     */
    public Bitmap yuvToBitmap(byte[] bytes, int previewWidth, int previewHeight) {
        // NV21 holds width*height luma bytes plus half that again of interleaved chroma, so a
        // 640x480 frame is 460800 bytes; the whole frame is encoded as JPEG at quality 100 and
        // decoded back, or null is returned if encoding fails.
        YuvImage yuvImage=new YuvImage(bytes, ImageFormat.NV21,previewWidth,previewHeight,null);
        ByteArrayOutputStream baos=new ByteArrayOutputStream(bytes.length);
        boolean success=yuvImage.compressToJpeg(new Rect(0,0,previewWidth,previewHeight),100,baos);
        if(!success){
            return null;
        }
        byte[] data=baos.toByteArray();
        return BitmapFactory.decodeByteArray(data,0,data.length);
    }
}

/*
 * Wraps a native face liveness library, loaded when the class loads, behind a lazily created
 * shared instance that keeps the app Context. init must run first: it points MELDAVIK_FACE_DIR at
 * the app's "EcFace" external files folder and copies the license asset there. It then calls
 * loadDatFile, which clears old dat files when the app version code rises or the library version
 * changes, copies Duck.dat and Hack.dat from assets and registers Duck.dat with the native side.
 * Alginit creates or reuses the native environment handle sized to the frame and keeps it in the
 * static ENV_SET for the handle-taking native calls.
 */
package com.meltavik.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Smart_shino Duck初始化
 */

public class SsDuck {

    /**
     * SharedPreferences keys and asset names: VERSION_CODE holds the last seen app version code
     * and VERSION the library version string from SsMobiVersn(0).
     */
    public String VERSION_CODE = "version_code";
    public String VERSION = "version";
    public String DAT_DUCK = "Duck.dat";
    public String DAT_HACK = "Hack.dat";
    /**
     * Alginit compares against these, but a first call with 480x640 still initializes because
     * ENV_SET is 0 until a handle exists.
     */
    public static final int DEFAULT_WIDTH = 480;
    public static final int DEFAULT_HEIGHT = 640;
    public static final int DETECT_ALL = 0;//0：全搜索
    public static final int DETECT_RECT = 1;//1：候选框

    public static final int ALWAYS_DETECT = 0;//0：一直做检测并保存最新框
    /**
     * These follow the rgb_type codes listed on SsMobiDinit, and Alginit always passes BGR.
     */
    public static final int BGR = 2;  //图像格式 ；BGR格式
    public static final int RGB = 1;  //图像格式 ；RGB格式

    /**
     * This is only the starting value; init replaces it with the app-specific external files
     * folder, so authorize and loadDatFile build their paths from the value init sets.
     */
    public static String MELDAVIK_FACE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeldaVik_Face_Live/";
    public static final String MELDAVIK_LIC_NAME = "MeldaVikLive.lic";
    public static final String TAG = SsDuck.class.getSimpleName();
    public boolean isLoadHackDat;
    public int mWidth = DEFAULT_WIDTH;
    public int mHeight = DEFAULT_HEIGHT;
    /**
     * Native environment handle shared by all callers, where 0 means none has been created;
     * phEnvSet is the one-slot array the native init writes the new handle into.
     */
    public static long ENV_SET = 0;

    public int mInitStatus = 0;
    public static SsDuck instance = null;
    public Context mContext;
    public static long[] phEnvSet = new long[1];

    static {
        String TAG = SsDuck.class.getSimpleName();
        String err_msg = "loadLibrary failed";
        try {
            System.loadLibrary("SsDuck");
        } catch (UnsatisfiedLinkError ex) {
            err_msg = "libSsDuck.so has bad ELF magic";
            Logs.e(TAG, err_msg);
        } catch (Exception ex) {
            Logs.e(TAG, err_msg);
        }
    }

    /**
     * @function 拷贝asset文件到sdcard
     * @param inFileName asset下文件名
     * @param outFileName sdcard下文件名
     */
    private void copyAssetsToSD(Context context, String inFileName, String outFileName) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(outFileName);
            myInput = context.getAssets().open(inFileName);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            File newfile = new File(outFileName);
            if (newfile.exists()) //如果文件存在则将其删除
                newfile.delete();
        } finally {
            try {
                if (myInput != null) myInput.close();
                if (myOutput != null) myOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static SsDuck getInstance() {
        // Created on the first call; init must still be called before the instance is used.
        if (instance == null) {
            instance = new SsDuck();
        }
        return instance;
    }

    public int authorize() {
        // The appended '\0' makes the byte array end in a terminating zero for the native string;
        // getBytes uses the platform default charset.
        String licPath = MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME + '\0';
        int status = SsMobiLicIsOk(mContext, licPath.getBytes(), 0);
        Logs.i(TAG, "lic status = " + status);
        return status;
    }


    public int getInt(String key) {
        // Preferences file named by TAG in private mode (0); missing keys read as 0 or an empty
        // string.
        SharedPreferences shared = mContext.getSharedPreferences(TAG, 0);
        return shared.getInt(key, 0);
    }

    public String getString(String key) {
        SharedPreferences shared = mContext.getSharedPreferences(TAG, 0);
        return shared.getString(key, "");
    }

    /**
     * putInt unboxes vale, so a null Integer throws NullPointerException; commit writes
     * synchronously.
     */
    public void saveInt(String key, Integer vale) {
        SharedPreferences shared = mContext.getSharedPreferences(TAG, 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(key, vale);
        editor.commit();
    }

    public void saveString(String key, String value) {
        SharedPreferences shared = mContext.getSharedPreferences(TAG, 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * @function 获取软件版本号
     */
    public int getVersionCode() {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e(TAG, "PackageManager.NameNotFoundException");
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Set only when SsSetDatFile returns a non-negative status, so a failed load is retried on the
     * next init.
     */
    public boolean isLoadDat = false;

    private void loadDatFile(String apiVersion) {
        if (mContext == null) {
            Logs.e(TAG, "Context is null");
            return;
        }
        if (isLoadDat) {
            Logs.w(TAG, "Dat已加载...");
            return;
        }
        String duckPath = SsDuck.MELDAVIK_FACE_DIR + DAT_DUCK;
        String hackPath = SsDuck.MELDAVIK_FACE_DIR + DAT_HACK;
        File duckDatFile = new File(duckPath);
        File hackDatFile = new File(hackPath);
        int versionCode = getVersionCode();
        String versionStr = getString(VERSION);
        // On first run the stored values are 0 and "", so the files are cleared and the current
        // values recorded; with app code 5 and library "1.2" already stored, nothing is deleted.
        if (versionCode > getInt(VERSION_CODE) || !versionStr.equals(apiVersion)) {//应用版本升级或库版本变化时删除旧dat
            if (duckDatFile.exists()) {
                boolean isDatDelete = duckDatFile.delete();
                Logs.e(TAG, "删除算法Duck库:" + isDatDelete);
            }
            if (hackDatFile.exists()) {
                boolean isHackDelete = hackDatFile.delete();
                Logs.e(TAG, "删除算法Hack库:" + isHackDelete);
            }
            saveString(VERSION, apiVersion);
            saveInt(VERSION_CODE, versionCode);
        }
        // Copies run every time, overwriting whatever the version check kept.
        copyAssetsToSD(mContext, DAT_DUCK, duckPath);
        copyAssetsToSD(mContext, DAT_HACK, hackPath);
        // False when the Hack.dat asset copy failed, because the failed copy deletes its partial
        // file.
        isLoadHackDat = hackDatFile.exists();
        // Only Duck.dat is handed to the native side, with frame strategy 0 (sequential frames).
        int status = SsSetDatFile(duckPath, 0, 0);
        Logs.i(TAG, "加载算法数据库完成:" + status);
        if (!isLoadHackDat) {
            Logs.e(TAG, "Hack.dat不存在...");
        }
        Logs.i(TAG, "dat路径：" + duckDatFile.exists() + " " + duckPath);
        if (status >= 0) {
            isLoadDat = true;
        }
    }

    /**
     * The Context is stored before the folder is set, because loadDatFile reads mContext and the
     * copies need the folder to exist.
     */
    public void init(Context context) {
        mContext = context;
        SsDuck.MELDAVIK_FACE_DIR = mContext.getExternalFilesDir("EcFace").getAbsolutePath() + "/";
        FileUtils.makeDirs(SsDuck.MELDAVIK_FACE_DIR);
        copyAssetsToSD(context, MELDAVIK_LIC_NAME, SsDuck.MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME);
        // Argument 0 gives the library version and 1 the dat version, as the log labels show.
        String apiVersion = SsMobiVersn(0);
        String datVersion = SsMobiVersn(1);
        Logs.d(TAG, "库版本:" + apiVersion + " dat版本：" + datVersion);
        loadDatFile(apiVersion);
    }

    /**
     * Calling Alginit(640, 480) after a 480x640 handle exists frees that handle and creates a new
     * one, while a repeat of the same size returns 0 and keeps the handle.
     */
    public int Alginit(int width, int height) {
        if (mWidth == width && mHeight == height && (ENV_SET != 0)) {
            return 0;
        }
        if(ENV_SET != 0){
            // The previous handle is released before a new one is made, so only one native
            // environment is held at a time.
            SsMobiDexit(ENV_SET);
            ENV_SET = 0;
        }
        mWidth = width;
        mHeight = height;
        // Receives native init error codes, which are not read here.
        int[] status = new int[8];
        Logs.d(TAG, "Alginit new SsMobiDinit被调用:mWidth="+mWidth + ",mHeight=" +mHeight);
        int res = SsMobiDinit(phEnvSet, mWidth, mHeight, BGR, status);
        ENV_SET = phEnvSet[0];
        Logs.d(TAG, "初始化算法:" + res + " 环境句柄：" + phEnvSet[0]);
        return res;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Alginit compares against these fields, so setting a value here that equals the next Alginit
     * argument makes it keep the existing handle.
     */
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public boolean isLoadHackDat() {
        return isLoadHackDat;
    }


    /**
     * init calls this with 0 for the library version and 1 for the dat version.
     */
    public native String SsMobiVersn(int what);

    /**
     * @param filename  数据库路径
     * @param frameno   选帧策略 0：顺序帧
     * @param keypartno 可变的关键点策略
     * @return int 返回值
     */
    public native int SsSetDatFile(String filename, int frameno, int keypartno);

    /**
     * 返回值：活体检测
     * @param chklmt  0：无检测 ，1：眨眼检测 ，2：摇头检测 ，3：点头检测
     * @param result  动态检测结果 1 成功，0 未完成， -1，失败
     * @param total   1个动作 0：等同于 ChkLimt 大于1 是组合动作
     * @param envIn env环境句柄
     * @return int
     */
    public native int SsMobiIsoGo(int chklmt, int[] result, int total, long envIn);

    /**
     * @param sdk_env_Set 初始化环境句柄
     * @param nWidth      Rgb图像宽
     * @param nHeight     Rgb图像高
     * @param rgb_type    彩图RGB类型 ：0：YUV NV12格式，1：RGB格式，2：BGR格式，3：GRAY格式
     * @param status      初始化时的错误码
     * @return int 返回值
     */
    public native int SsMobiDinit(long[] sdk_env_Set, int nWidth, int nHeight, int rgb_type, int [] status);

    /**
     * @param envIn 初始化环境句柄
     * @return int
     */
    public native int SsMobiDexit(long envIn);

    /**
     * 算法入口函数
     * @param inframe 输入帧数据
     * @param drawOn  绘制标志
     * @param envIn   初始化环境句柄
     * @return int
     */
    public native int SsMobiFrame(byte[] inframe, int drawOn, long envIn);


    /**
     * authorize passes the NUL-terminated license path bytes as unID with doWork 0.
     */
    public native int SsMobiLicIsOk(Context context, byte[] unID, int doWork);

    //YUV 转RGB
    public native int YuvToRgb(byte[] inputYuvInfo, int width, int height, byte[] outputRgbInfo);

    //BMP转JPG
    public native int RgbToJpg(byte UserRgb[], int width, int height, byte[] outYuv, int Interval, int isFront);

    //JPG转RGB
    public native int JpgToRgb(byte UserJpg[], int width[], int height[], int outLen[], byte[] outRgb, int Interval);

    //按矩形切割图片
    public native int CropImg(byte userInYuv[], int userFaceWH[], byte userOutYuv[], int width, int height, int bgrOrRgb, long envIn);

    //图像选转函数
    public native int DoRotate(byte[] inframe, int[] rgType, int degree);

    //活体检测入口函数
    public native int MeldaVikEnter(int InDatas, byte[] InBytes, byte[] InClientID, byte[] InlicFile, byte[] InData, byte[] OutBytes);

}

/*
 * Replaces the process-wide default uncaught-exception handler so that a crash is appended to a
 * text file on external storage before the app closes. init stores the context and the previous
 * default handler, then installs this instance. On a crash, uncaughtException calls
 * handleException. That method prints the stack trace on a new thread, fills deviceInfo from
 * package and Build data, and then writes the map, a timestamp and the trace. The handler then
 * waits, finishes every tracked activity and kills its own process. deviceInfo is state shared by
 * collectPackageInfo and saveCrashInfo, so collection must run first.
 */
package app.identity.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import app.activity.ActivityStack;
import app.logging.LogUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, which also fixes storagePath and crashDir at that
     * moment.
     */
    public static CrashHandler INSTANCE = new CrashHandler();
    //系统默认的UncaughtException处理类
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set only by init and read by handleException to get package info, so init must run before
     * any crash is handled.
     */
    public Context context;
    /**
     * crashDir below is built from this value, and field initializers run in textual order, so
     * this field must stay declared above crashDir.
     */
    public String storagePath = Environment.getExternalStorageDirectory().getPath();
    //存放异常日志的目录
    public String crashDir = storagePath + "/xaid/crash/";
    //用来存储设备信息
    public Map<String, String> deviceInfo = new HashMap<String, String>();
    //用于格式化日志中的日期
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取CrashHandler实例
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous default is kept before it is replaced, so uncaughtException can still hand
        // crashes to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleException returns false only for a null throwable, so the previous handler is used
        // only then and only if one existed; every other case takes the else branch.
        if (!handleException(throwable) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                // The three-second pause lets the stack-trace thread started in handleException
                // run before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils2.log("error : " + e.getCause());
            }
            ActivityStack.getInstance().finishAll();
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     *
     * @param throwable 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    public final boolean handleException(final Throwable throwable) {
        // A null throwable is reported as unhandled, so the caller can fall back to the previous
        // handler.
        if (throwable == null) {
            return false;
        }
        //在新线程中打印异常堆栈
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a message queue, and Looper.loop then blocks,
                // so the thread stays alive until the process ends.
                Looper.prepare();
                throwable.printStackTrace();
                Looper.loop();
            }
        }.start();
        //收集设备参数信息
        collectPackageInfo(context);
        //保存日志文件
        saveCrashInfo(throwable);
        // Returns true even if writing the file failed, because the result of saveCrashInfo is not
        // checked.
        return true;
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    public final String saveCrashInfo(Throwable ex) {
        // Each deviceInfo entry becomes one line, so versionCode 5 gives "versionCode=5\n". The
        // entries are followed by the formatted time and then the trace, with no separator between
        // them.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the full trace of ex, each cause in its chain is printed again on its own,
        // following getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(dateFormat.format(new Date()) + result);
        try {
            long timestamp = System.currentTimeMillis();
            // The file is written only when external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(crashDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = "xaid_crash.txt";
                // Opened in append mode, so every crash adds to the same file instead of replacing
                // it.
                FileOutputStream fos = new FileOutputStream(crashDir + fileName, true);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return "xaid_crash.txt";
        } catch (Exception e) {
            LogUtils2.log("an error occured while writing file..." + e.getCause());
        }
        return null;
    }

    /**
     * 收集设备参数信息
     */
    public void collectPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so the map never holds a
                // null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.log("an error occured when collect package info" + e);
        }
        // Each declared field of Build, private ones included after setAccessible, is read with
        // get(null). A field whose value is null throws on toString, and the per-field catch lets
        // the loop continue with the remaining fields.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                //获取该变量的值
                field.setAccessible(true);
                // Keys are field names, so repeated calls overwrite earlier values instead of
                // adding duplicates.
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtils2.log(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogUtils2.log("an error occured when collect crash info" + e.getCause());
            }
        }
    }

}

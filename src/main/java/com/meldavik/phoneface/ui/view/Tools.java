/*
 * Static helpers with no shared state apart from one two-decimal DecimalFormat. They cover toasts
 * and text styling, string checks and rewrites, decimal arithmetic routed through BigDecimal
 * string values, money formatting and dp-to-px conversion. The file helpers serialize objects,
 * copy an asset out to a file and append lines to a log on external storage. Each file helper
 * catches every exception and only prints the stack trace, so callers see no failure beyond a
 * missing file or a null result.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;
import android.os.Environment;
import android.text.TextPaint;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavik.utils.Logs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Tools {
    /**
     * Uses the default locale's symbols, unlike formatKuaiQianPayMoney, which pins Locale.US.
     */
    public static DecimalFormat formater = new DecimalFormat("0.00");

    public static void showInfo(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /*
     * 将字符串中的空格替换为%20
     */
    public static String replace(String str) {
        // replaceAll treats its first argument as a regex, but a single space matches literally,
        // so "a b c" becomes "a%20b%20c"; no other characters are encoded.
        if (str.contains(" ")) {
            return str.replaceAll(" ", "%20");
        } else {
            return str;
        }
    }

    /**
     * 精确减法，任一参数不是非负数时返回0
     *
     * @param v1
     *            被减数
     * @param v2
     *            减数
     * @return 两数之差
     */
    public static Double sub(Double v1, Double v2) {
        // Negative or NaN input returns 0.0 instead of a difference; for example, sub(-1.0, 2.0)
        // is 0.0. Going through toString uses the shortest decimal form, so sub(0.3, 0.1) is
        // exactly 0.2 rather than the double result 0.19999999999999998, while an infinite
        // argument makes the BigDecimal constructor throw NumberFormatException.
        if (!(v1 >= 0 && v2 >= 0)) {
            return 0.0;
        }
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Uses the same decimal routing as sub but has no sign check, so negatives multiply normally;
     * a NaN or infinite argument makes the BigDecimal constructor throw NumberFormatException.
     */
    public static Double mul(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.multiply(b2).doubleValue();
    }

    /**
     * For example, add(0.1, 0.2) gives 0.3, where plain double addition gives 0.30000000000000004;
     * negative or NaN input again yields 0.0.
     */
    public static Double add(Double v1, Double v2) {
        if (!(v1 >= 0 && v2 >= 0)) {
            return 0.0;
        }
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.add(b2).doubleValue();
    }

    /**
     * 格式化为两位小数后去掉小数点
     */
    public static String formatKuaiQianPayMoney(String money) {
        // The input is trimmed and parsed, so non-numeric text throws NumberFormatException;
        // Locale.US guarantees a '.' separator for replaceDote to strip. For example, " 12.5 "
        // formats to 12.50 and returns 1250, the amount in hundredths.
        money = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                .format(Double.parseDouble(money.trim()));
        return replaceDote(money);
    }

    /**
     * 将金额的小数点去掉
     */
    public static String replaceDote(String money) {
        // Removes every dot, not just the first, and returns null unchanged.
        if (money != null && money.contains(".")) {
            return money.replace(".", "");
        }
        return money;
    }

    /**
     * Only sets the text colour to opaque black; the paint's bold flag is left untouched.
     */
    public static void setBlodText(TextView textView) {
        textView.setTextColor(0xff000000);
    }

    /**
     * Clears only the fake-bold flag; the text colour is not reset.
     */
    public static void setNormalText(TextView textView) {
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(false);
    }

    /**
     * 判断是否为空
     */
    public static boolean isNull(String str) {
        // The literal text "null" also counts as empty, while whitespace-only strings do not.
        if (str == null || "".equals(str) || "null".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as isNull plus the exact string "0"; "0.0" or " 0" do not match.
     */
    public static boolean isNull_is0(String str) {
        if (str == null || "".equals(str) || "null".equals(str) || "0".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 直辖市返回空串，其余在名称后加“省”
     */
    public static String hideBeijing(String str) {
        // For example, 浙江 becomes 浙江省 and 上海 becomes an empty string.
        if ("北京".equals(str) || "上海".equals(str) || "天津".equals(str) || "重庆".equals(str)) {
            return "";
        }
        return str + "省";
    }

    /**
     * 根据手机的分辨率从 dip(像素dp) 的单位 转成为px
     */
    public static int dipToPx(Context context, int dip) {
        // Truncates toward zero, so 1 dp at density 1.5 gives 1 px, not 2.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale);

    }

    /**
     * Creates missing parent directories, then overwrites the file with the Java-serialized
     * object; a non-Serializable object makes the write fail, and that failure is only printed.
     */
    public static void writeObjectToSdCard(String fileName, Object object) {
        File file = new File(fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(object);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the file is absent and when reading or deserialization fails, so
     * callers cannot tell the two cases apart.
     */
    public static Object readObjectFromSdCard(String filename) {
        Object result = null;
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(file));
            result = input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies the asset named by sfbz byte for byte into filename in 1 KB chunks, replacing any
     * existing content.
     */
    public static void readZoneTypeToSdcard(Context context, String sfbz, String filename) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = context.getAssets().open(sfbz);

            File file = new File(filename);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            int count = -1;

            byte[] buffer = new byte[1024];
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                output.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeLog(String fileName, String message) {
        // When external storage is not mounted, the message is silently dropped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(
                Environment.getExternalStorageDirectory() + "/ExampleCo/" + fileName);
        Logs.d("info", "flie path:" +
                Environment.getExternalStorageDirectory() + "/ExampleCo/" + fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        BufferedReader reader = null;
        PrintWriter pw = null;
        try {
            // Copying through a StringReader and a 1024-char buffer writes the same text as one
            // write call. PrintWriter autoflush does not apply to write, so the close in finally
            // is what flushes the buffered stream.
            reader = new BufferedReader(new StringReader(message + "\n"));
            pw = new PrintWriter(new BufferedOutputStream(
                    new FileOutputStream(file, true)), true);
            char[] buff = new char[1024];
            int ch;
            while ((ch = reader.read(buff)) != -1) {
                pw.write(buff, 0, ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

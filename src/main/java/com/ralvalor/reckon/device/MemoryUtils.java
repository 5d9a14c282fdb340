/*
 * Reports the device's total RAM as a readable size string. It reads the first line of
 * /proc/meminfo, takes its number in kilobytes and picks the largest unit that exceeds 1.
 */
package com.ralvalor.reckon.device;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取设备硬件信息
 */
public class MemoryUtils {

    /**
     * 获取设备RAM容量
     */
    public static String getTotalRAM() {
        String path = "/proc/meminfo";
        String content = "";
        String extract = "";
        double resultKB, resultTB, resultGB, resultMB;
        // Shows at most two decimals and drops trailing zeros.
        DecimalFormat format = new DecimalFormat("#.##");
        try {
            RandomAccessFile ram = new RandomAccessFile(path, "r");
            String loadLine = ram.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(loadLine);
            // Keeps the last run of digits on the line.
            while (m.find()) {
                extract = m.group(1);
            }
            ram.close();
            // Example: 3915772 kB gives about 3824.0 MB and 3.73 GB, so the result is "3.73 GB".
            resultKB = Double.parseDouble(extract);
            resultMB = resultKB / 1024;
            resultGB = resultKB / (1024 * 1024);
            resultTB = resultKB / (1024 * 1024 * 1024);
            // The comparisons are strictly greater than 1, so exactly 1048576 kB shows as "1024
            // MB".
            if (resultTB > 1) {
                content = format.format(resultTB).concat(" TB");
            } else if (resultGB > 1) {
                content = format.format(resultGB).concat(" GB");
            } else if (resultMB > 1) {
                content = format.format(resultMB).concat(" MB");
            } else {
                content = format.format(resultKB).concat(" KB");
            }
        } catch (IOException e) {
            // On a read failure the empty string is returned.
            e.printStackTrace();
        }
        return content;
    }
}

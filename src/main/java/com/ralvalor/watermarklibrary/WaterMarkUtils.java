/*
 * Covers an activity's content area with a touch-transparent grid of repeated, rotated watermark
 * text. The overloads fill in zero degrees and the default color and size, and wrap a single
 * string into a list. The list version sizes a NoScrollGridView so its columns and rows reach past
 * the screen, then adds it on top of the content frame.
 */
package com.ralvalor.watermarklibrary;

import android.app.Activity;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 水印工具类
 */
public class WaterMarkUtils {

    public static void addWaterMark(Activity activity, String content) {
        addWaterMark(activity, content, 0);
    }

    public static void addWaterMark(Activity activity, String content, int degrees) {
        addWaterMark(activity, content, degrees, ContextCompat.getColor(activity, R.color.textColor),
                activity.getResources().getDimensionPixelSize(R.dimen.textSize));
    }

    public static void addWaterMark(Activity activity, String content, int degrees, int color, float textSize) {
        List<String> mDatas = new ArrayList<>();
        mDatas.add(content);
        addWaterMark(activity, mDatas, degrees, color, textSize);
    }

    /**
     * 加载水印
     *
     * @param activity 添加水印的Activity
     * @param content  水印内容
     * @param degrees  水印旋转的角度
     * @param color    水印颜色
     * @param textSize 水印文字大小
     */
    public static void addWaterMark(Activity activity, List<String> content, int degrees, int color, float textSize) {
        ViewGroup contentView = getRootView(activity);
        // Inflated with no parent, so the root's own layout params are dropped and addView later
        // gives it the container's default params.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_plain_list, null);
        NoScrollGridView gridView = view.findViewById(R.id.grid_rotate);
        DisplayMetrics info = activity.getResources().getDisplayMetrics();

        int autoColumnWidth = 100;
        // Grid width is the screen width plus 100 dp in pixels, e.g. 1080 + 200 at density 2.
        autoColumnWidth = info.widthPixels + (int) (autoColumnWidth * info.density + 0.5f);


        //获取当前屏幕尺寸
        int screenHeight = info.heightPixels;

        // Picks the longest string, keeping the earlier one on ties; an empty list throws here.
        String maxContent = content.get(0);
        for (int i = 0; i < content.size(); i++) {
            if (i == 0) {
                maxContent = content.get(i);
            } else if (content.get(i).length() > maxContent.length()) {
                maxContent = content.get(i);
            }
        }

        //获取文本行数的基准，因为文本内容是一样的，所以这里只需要处理一行文本即可
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float mTextSize = paint.measureText(maxContent);//文本尺寸，单位px，此处可利用getTextBounds方法获取
        float mMagin = 10f;
        float mMarginWidth = mMagin * info.density + 0.5f;
        float mMarginHeight = mMagin * info.density + 0.5f;
        float mTextHeight = fontMetrics.bottom - fontMetrics.top;

        // Columns fit into the widened width with both margins added per cell, e.g. 1280 / (300 +
        // 20.5 + 20.5) = 3; a string wider than the whole width gives 0 columns and no cells.
        int columnNum = (int) (autoColumnWidth / (mTextSize + mMarginWidth + mMarginHeight));
        gridView.setNumColumns(columnNum);

        // Each cell stacks all strings, so rows divide the screen by one cell's height, e.g. 2400
        // / (50 * 2) = 24; one extra row is added and num is 25 * 3 = 75.
        int lineNum = (int) (screenHeight / (mTextHeight * content.size()));
        int num = (lineNum + 1) * (columnNum);
        List<String> lstDatas = convertContents(content, num);
        gridView.setAdapter(new GridAdapter(lstDatas, degrees, color, textSize));
        contentView.addView(view);
    }

    private static List<String> convertContents(List<String> content, int num) {
        List<String> contents = new ArrayList<>();

        StringBuilder text = new StringBuilder();

        for (int i = 0; i < content.size(); i++) {
            String item = content.get(i);
            // Only the item at the last position is written without a line separator.
            if (i == content.size() - 1) {
                text.append(String.format("%s", item));
            } else {
                text.append(String.format("%s%n", item));
            }
        }

        for (int i = 0; i < num; i++) {
            contents.add(text.toString());
        }
        return contents;
    }

    private static ViewGroup getRootView(Activity context) {
        return context.findViewById(android.R.id.content);
    }
}

/*
 * Wraps the FileInfo list from a file query into a success code and a Result. Each querySuccess
 * overload takes its code from StatusCode.SUCCESS and builds the Result through a factory. The
 * plain factory keeps the whole list; the paging factory reads currentPage and perPageSize from a
 * React Native ReadableMap and keeps only that page.
 */
package com.dalvalia.file.bean;

import com.facebook.react.bridge.ReadableMap;
import com.dalvalia.file.common.StatusCode;

import java.util.List;

public class QueryResponse {
    private int code;
    private Result result;

    public int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    private Result getResult() {
        return result;
    }

    private void setResult(Result result) {
        this.result = result;
    }

    public void querySuccess(List<FileInfo> data) {
        setCode(StatusCode.SUCCESS.getCode());
        setResult(Result.setDefaultResult(data));
    }

    public void querySuccess(List<FileInfo> data, ReadableMap config) {
        setCode(StatusCode.SUCCESS.getCode());
        setResult(Result.setPagingResult(data, config));
    }

    private static class Result {
        /**
         * sum is the size of the full list, even after paging cuts data down to one page.
         */
        private int sum = 0;
        private boolean isPaging = false;
        private int totalPage = 1;
        private int currentPage = 1;
        private int perPageSize = -1;
        private List<FileInfo> data;

        private Result(List<FileInfo> data) {
            this.data = data;
            sum = data.size();
        }

        private Result(List<FileInfo> data, ReadableMap config) {
            this.data = data;
            sum = data.size();
            isPaging = true;
            currentPage = config.getInt("currentPage");
            perPageSize = config.getInt("perPageSize");
            // Example: 25 items with perPageSize 10 give totalPage 3; page 5 is clamped to 3 and
            // data becomes subList(20, 25), a view on the caller's list.
            if (data.size() > perPageSize) {
                totalPage = (data.size() % perPageSize == 0) ? (data.size() / perPageSize) : (data.size() / perPageSize + 1);
                // 页码超出总页数时取最后一页
                if (currentPage > totalPage) {
                    currentPage = totalPage;
                }
                this.data = data.subList((currentPage - 1) * perPageSize, Math.min((currentPage - 1) * perPageSize + perPageSize, data.size()));
            }
            // When the list fits on one page, totalPage stays 1, so a request for a higher page
            // falls back to 1 and data stays the whole list.
            if (currentPage > totalPage) {
                currentPage = totalPage;
            }
        }

        public static Result setDefaultResult(List<FileInfo> data) {
            return new Result(data);
        }

        public static Result setPagingResult(List<FileInfo> data, ReadableMap config) {
            return new Result(data, config);
        }
    }
}

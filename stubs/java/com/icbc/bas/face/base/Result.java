// Stand-in for the ICBC BAS face SDK's Result (an AAR no registry serves): the outcome of one
// face capture, 0 with the image path or an error code with its message.
package com.icbc.bas.face.base;

public class Result {
    private final int errorCode;
    private final String imagePath;
    private final String errorMessage;

    public Result(int errorCode, String imagePath, String errorMessage) {
        this.errorCode = errorCode;
        this.imagePath = imagePath;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

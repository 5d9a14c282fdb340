package camera.device;

import android.content.Intent;

/**
 * Reads the photo path a capture or gallery pick returns.
 */
public class IntentExtras {

    public static final String IMAGE_PATH = "image_path";

    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(IMAGE_PATH);
    }
}

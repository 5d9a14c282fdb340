package sdk.lib.core.camera;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorriren.xaid.camera.CameraUserPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import app.lifecycle.ActionHandler;
import camera.device.IntentExtras;

/**
 * Photo sources of the screens.
 * Camera: CameraUserPhotoActivity answers the caller's request code with result code 17 and the
 * path under "image_path". Gallery: request 18; handleResult copies the picked image into the cache
 * and hands it back to the activity as request 17, result code 1, with the path under "image_path".
 */
public class PhotoCaptureHelper {

    public static final int REQUEST_GALLERY = 18;
    public static final int REQUEST_PICKED = 17;
    public static final int RESULT_PICKED = 1;
    public static final int RESULT_PHOTO = 17;

    private static final PhotoCaptureHelper INSTANCE = new PhotoCaptureHelper();

    public static PhotoCaptureHelper getInstance() {
        return INSTANCE;
    }

    public void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraUserPhotoActivity.class), requestCode);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Turns a gallery result (request 18) into request 17 / result 1 with the file path. */
    public void handleResult(Activity activity, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Intent result = new Intent().putExtra(IntentExtras.IMAGE_PATH, file.getPath());
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_PICKED, RESULT_PICKED, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Takes a photo with CameraUserPhotoActivity; the path goes to handler.shouldHandle, a cancel to onAction. */
    public void openCustomCamera(Activity activity, ActionHandler handler) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.handler = handler;
        manager.beginTransaction().add(fragment, "xaid_photo_capture").commitAllowingStateLoss();
        manager.executePendingTransactions();
        fragment.startActivityForResult(new Intent(activity, CameraUserPhotoActivity.class), 3);
    }

    /** Receives the custom camera's result for openCustomCamera, then removes itself. */
    public static class ResultFragment extends Fragment {

        public ActionHandler handler;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            String path = IntentExtras.getImagePath(data);
            if (handler != null) {
                if (resultCode == RESULT_PHOTO && path != null) {
                    handler.shouldHandle(path);
                } else {
                    handler.onAction();
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

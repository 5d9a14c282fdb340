/*
 * Receives a permission request outcome: a granted request code, or the denied permissions
 * together with their rationales.
 */
package app.permission;

public interface PermissionCallback {

    void onGranted(int requestCode);

    void onDenied(int requestCode, String[] denied, String[] rationales);
}

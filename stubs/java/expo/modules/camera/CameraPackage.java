// Stand-in for CameraPackage of the npm package expo-camera (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-camera have no native side here.
package expo.modules.camera;

import org.unimodules.core.interfaces.Package;

public class CameraPackage implements Package {
}

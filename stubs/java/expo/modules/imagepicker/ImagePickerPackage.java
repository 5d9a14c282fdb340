// Stand-in for ImagePickerPackage of the npm package expo-image-picker (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-image-picker have no native side here.
package expo.modules.imagepicker;

import org.unimodules.core.interfaces.Package;

public class ImagePickerPackage implements Package {
}

// Stand-in for ImageLoaderPackage of the npm package expo-image-loader (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-image-loader have no native side here.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}

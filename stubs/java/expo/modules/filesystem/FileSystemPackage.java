// Stand-in for FileSystemPackage of the npm package expo-file-system (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-file-system have no native side here.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}

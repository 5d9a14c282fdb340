// Stand-in for AVPackage of the npm package expo-av (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-av have no native side here.
package expo.modules.av;

import org.unimodules.core.interfaces.Package;

public class AVPackage implements Package {
}

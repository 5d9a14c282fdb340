// Stand-in for KeepAwakePackage of the npm package expo-keep-awake (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-keep-awake have no native side here.
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}

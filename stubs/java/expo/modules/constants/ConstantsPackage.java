// Stand-in for ConstantsPackage of the npm package expo-constants (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-constants have no native side here.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}

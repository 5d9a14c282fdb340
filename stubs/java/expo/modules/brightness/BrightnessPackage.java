// Stand-in for BrightnessPackage of the npm package expo-brightness (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-brightness have no native side here.
package expo.modules.brightness;

import org.unimodules.core.interfaces.Package;

public class BrightnessPackage implements Package {
}

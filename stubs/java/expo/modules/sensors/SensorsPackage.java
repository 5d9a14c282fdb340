// Stand-in for SensorsPackage of the npm package expo-sensors (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-sensors have no native side here.
package expo.modules.sensors;

import org.unimodules.core.interfaces.Package;

public class SensorsPackage implements Package {
}

// Stand-in for PermissionsPackage of the npm package expo-permissions (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-permissions have no native side here.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}

// Stand-in for BarCodeScannerPackage of the npm package expo-barcode-scanner (its Android module is built with Gradle from
// Google-Maven-only libraries). It registers no modules, so the JS calls of expo-barcode-scanner have no native side here.
package expo.modules.barcodescanner;

import org.unimodules.core.interfaces.Package;

public class BarCodeScannerPackage implements Package {
}

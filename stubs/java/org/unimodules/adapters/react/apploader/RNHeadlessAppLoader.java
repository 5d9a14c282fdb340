// Stand-in for the Kotlin class of @unimodules/react-native-adapter 5.7.0, which ReactAdapterPackage
// only imports (it loads headless apps; nothing here uses it).
package org.unimodules.adapters.react.apploader;

public class RNHeadlessAppLoader {
}

// Stand-in for AppLoaderProvider of the npm package unimodules-app-loader, which ReactAdapterPackage
// only imports (headless app loaders; nothing here uses it).
package org.unimodules.apploader;

public class AppLoaderProvider {
}

/*
 * Builds the fixed set of Expo unimodule packages that the app registers with its module host,
 * each one a Package implementation from the imported libraries.
 */
package com.dalvalia.cwy.generated;

import expo.modules.av.AVPackage;
import expo.modules.barcodescanner.BarCodeScannerPackage;
import expo.modules.brightness.BrightnessPackage;
import expo.modules.camera.CameraPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.sensors.SensorsPackage;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {

  /**
   * Returns the list of Expo Modules packages in the project.
   */
  public List<Package> getPackageList() {
    // Each call creates eleven new package instances, and Arrays.asList wraps the array in a
    // fixed-size list, so callers can read or replace entries but cannot add or remove them.
    return Arrays.asList(new Package[]{new AVPackage(), new BarCodeScannerPackage(), new BrightnessPackage(), new CameraPackage(), new ConstantsPackage(), new FileSystemPackage(), new ImageLoaderPackage(), new ImagePickerPackage(), new KeepAwakePackage(), new PermissionsPackage(), new SensorsPackage()});
  }
}

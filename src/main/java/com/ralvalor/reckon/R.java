package com.ralvalor.reckon;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 0x7f110058;

    private string() {
    }
  }
}

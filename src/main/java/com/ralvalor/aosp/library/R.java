package com.ralvalor.aosp.library;

public final class R {

    private R() {
    }
}

package com.dorrinex.purchasing;

public final class R {
    private R() {}
}

package com.evsator.nav;

public final class PoiLoader {

    public final void reload() {
    }
}

package com.evsator.nav;

public final class PoiStore {

    public Position center;
}

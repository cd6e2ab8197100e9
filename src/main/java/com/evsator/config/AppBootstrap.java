package com.evsator.config;

import wt.WeTravelMain;

public final class AppBootstrap {

    private WeTravelMain midlet;

    public final void attach(WeTravelMain midlet) {
        this.midlet = midlet;
    }

    public final void initialize() {
    }
}

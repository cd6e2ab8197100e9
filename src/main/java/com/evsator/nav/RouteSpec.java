package com.evsator.nav;

public final class RouteSpec {
}

package com.evsator.nav;

/** One point of interest: where it is and the details RouteSpecScreen shows; empty when unknown. */
public final class RouteSpec {

    public Position position;
    public String name;
    public String description;
    public String hours;
    public String operator;
    public String phone;
    public String score;
    public String website;
    public String source;
}

package com.evsator.nav;

/**
 * Where a fix lies on the road map: the way (segment) and the index of its part, the nearest
 * points on a road and on a path, and the locator that made the match.
 */
public final class LocationInfo {

    public Section segment;
    public int segmentIndex;
    public Position roadPosition;
    public Position pathPosition;
    public Locator router;
}

// Stand-in for AMap search's WalkRouteResult (only driving routes are answered here).
package com.amap.api.services.route;

public class WalkRouteResult {
}

// Stand-in for AMap search's BusRouteResult (only driving routes are answered here).
package com.amap.api.services.route;

public class BusRouteResult {
}

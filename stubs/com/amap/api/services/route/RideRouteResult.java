// Stand-in for AMap search's RideRouteResult (only driving routes are answered here).
package com.amap.api.services.route;

public class RideRouteResult {
}

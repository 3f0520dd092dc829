// Stand-in for AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to an address search
// (the app asks none; it only receives the type in OnGeocodeSearchListener).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Device description filled in by a successful login (never filled here).
package com.company.NetSDK;

public class NET_DEVICEINFO {
}

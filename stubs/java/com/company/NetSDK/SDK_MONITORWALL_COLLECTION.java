// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Structure named by the NetSDK classes in the app's source, which only create it.
package com.company.NetSDK;

public class SDK_MONITORWALL_COLLECTION {
}

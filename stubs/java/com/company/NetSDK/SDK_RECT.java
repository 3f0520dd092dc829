// Stand-in for the Dahua NetSDK (com.company.NetSDK): device SDK, no device here.
// Structure named by the NetSDK classes of the first commit, which only create it.
package com.company.NetSDK;

public class SDK_RECT {
}

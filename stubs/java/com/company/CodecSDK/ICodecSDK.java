// Stand-in for the Dahua CodecSDK (com.company.CodecSDK): codec library, no codec here.
// The app only creates an instance.
package com.company.CodecSDK;

public class ICodecSDK {
}

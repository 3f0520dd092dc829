/*
 * Video cover settings with a 32-byte channel name buffer and 16 cover attribute slots, all
 * created at construction.
 */
package com.company.NetSDK;

public class SDKDEV_VIDEOCOVER_CFG {
	public SDKDEV_VIDEOCOVER_CFG(){
		coverAttributes = new VIDEO_COVER_ATTR[16];
		for(int i = 0; i < 16; i++){
			coverAttributes[i]  = new VIDEO_COVER_ATTR();
		}
	}
	public byte[] szChannelName= new byte[32];
	public byte bCoverCount;
	public byte bTotalBlocks;
	VIDEO_COVER_ATTR[] coverAttributes ;
}

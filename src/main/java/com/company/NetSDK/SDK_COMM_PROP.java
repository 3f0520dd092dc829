package com.company.NetSDK;

public class SDK_COMM_PROP {
	/**
	 * Stores an index into the rate list, not the rate itself: 5 means 9600, and 9 (57600) follows
	 * 8 (115200).
	 */
	public byte byBaudRate; /// 0(300), 1(600), 2(1200), 3(2400), 4(4800), 5(9600), 6(19200), 7(38400),8(115200),9(57600)
	/**
	 * Index 3 selects 8 data bits; the stored value is never the bit count itself.
	 */
	public byte byDataBit; 	/// 0(5 bits), 1(6 bits),2(7 bits),3(8 bits (default))
	public byte byStopBit; 	/// 0(1 bit),1(2 bits)
	public byte byParity;	/// 0(None), 1(Odd),2(Even),3(Mark),4(Space)
}

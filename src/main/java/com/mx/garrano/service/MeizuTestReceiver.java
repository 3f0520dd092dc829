/*
 * Subclasses the Umeng Meizu push receiver without adding or overriding anything.
 */
package com.mx.garrano.service;

import com.umeng.message.meizu.UmengMeizuPushReceiver;

public class MeizuTestReceiver extends UmengMeizuPushReceiver {

}

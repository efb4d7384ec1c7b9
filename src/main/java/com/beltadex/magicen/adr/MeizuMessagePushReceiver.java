/*
 * Inherits all push-message handling from its library base receiver and adds nothing.
 */
package com.beltadex.magicen.adr;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuMessagePushReceiver extends MeizuPushReceiver {
}

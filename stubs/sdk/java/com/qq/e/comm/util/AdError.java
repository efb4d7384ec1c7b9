// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: why an ad did not come.
package com.qq.e.comm.util;

public class AdError {
    /** The position id is empty. */
    public static final int ERROR_NO_POS_ID = 4001;

    /** The app reads nothing from it: code and message are not kept. */
    public AdError(int errorCode, String errorMsg) {
    }
}

// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the data of one
// self-rendered (native unified) ad.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
    String getTitle();
}

// Stand-in for an in-app payment SDK (Alipay / WeChat Pay), which this app does not carry and no
// registry serves in a form that runs here. pay() takes the order (item, amount in yuan, method)
// and answers on the main thread that it was not paid, as when the user leaves the payment
// unfinished: nothing is charged and nothing is granted.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Payment {
    public static final int METHOD_ALIPAY = 0;
    public static final int METHOD_WECHAT = 1;

    private Payment() {
    }

    public interface Callback {
        void onResult(boolean paid);
    }

    public static void pay(Activity activity, String itemId, String itemName, double amount, int method,
                           final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}

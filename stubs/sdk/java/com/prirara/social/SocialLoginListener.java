// Stand-in for the missing parts of the prirara social module (login and share over WeChat / QQ),
// which no registry serves: the result of AppConfig.login and AppConfig.share, on the main thread.
package com.prirara.social;

public interface SocialLoginListener {
    /**
     * code 0 ok (data: SLoginInfo on login), 1 token or profile request failed, -1001 error or app
     * missing (data: a message), -1002 cancelled, -1003 came back without an answer.
     */
    void onResult(Object data, int code);
}

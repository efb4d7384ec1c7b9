// Stand-in for the missing parts of the prirara social module, which no registry serves: the
// signed-in identity. Field names are the keys of WeChat's sns/oauth2/access_token JSON, so Gson
// fills them; nickname and avatar come from sns/userinfo.
package com.prirara.social.bean;

public class SLoginInfo {
    public String access_token;
    /**
     * Seconds as WeChat sends it; the handlers replace it with the absolute expiry in ms.
     */
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public String nickname;
    public String avatar;
}

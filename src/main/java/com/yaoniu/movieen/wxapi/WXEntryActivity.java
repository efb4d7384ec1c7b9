package com.yaoniu.movieen.wxapi;

import com.prirara.social.ShareActivity;

/**
 * 微信回调入口：微信按 包名.wxapi.WXEntryActivity 把登录、分享的结果送回，交给 ShareActivity 处理
 */
public class WXEntryActivity extends ShareActivity {
}

package com.beltadex.magicen.adr.network;

/**
 * 业务错误类型
 */
public enum ErrorType {
     /** 请求成功 */
     SUCCESS,
    /** 请求超时 */
    TIMEOUT,
    /** 请求错误 */
    NETWORK_ERROR,
    /** 响应错误5XX */
    SERVICE_ERROR,
    /** 响应错误4XX */
    SERVICE_NOBACK,
    /** 响应错误3XX */
    SERVICE_REDIRECT,
    /** JSON错误 */
    JSON_ERROR,
    /** 未知错误 */
    UNKNOWN
}

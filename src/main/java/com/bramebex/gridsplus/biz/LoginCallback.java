/*
 * Reports login outcome: server code on success, else error number and message.
 */
package com.bramebex.gridsplus.biz;

/**
 * @Title: 数据层登录回调接口
 */
public interface LoginCallback {

    public void onSuccess(String code);
    public void onFailure(int errorCode, String message);
}

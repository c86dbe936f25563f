/*
 * Callback that receives an operation's result as a string.
 */
package com.altevia.phone.util.net;

/**
 * 业务逻辑回调
 */
public interface ICallBack {
    void Completed(String result);
}

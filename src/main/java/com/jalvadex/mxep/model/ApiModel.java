package com.jalvadex.mxep.model;

/**
 * Envelope of every API answer: {err_code, err_msg, result}.
 */
public class ApiModel<T> {
    /**
     * 错误码：0 成功，10000 红包无效，20001/20002 token 过期
     */
    private int err_code;
    /**
     * 错误信息
     */
    private String err_msg;
    /**
     * 返回数据
     */
    private T result;

    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}

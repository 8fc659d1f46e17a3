/*
 * Serializable holder for a register token and a code, both strings with plain accessors; it
 * declares no serialVersionUID, so Java computes one from the class shape.
 */
package com.jalvadex.mxep.model.account;

import java.io.Serializable;

public class RegisterResult implements Serializable {

    private String register_token;
    private String code;

    public String getRegister_token() {
        return register_token;
    }

    public void setRegister_token(String register_token) {
        this.register_token = register_token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

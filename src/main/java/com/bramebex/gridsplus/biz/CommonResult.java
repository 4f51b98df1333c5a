/*
 * Holds only the reply's code string, read through getCode.
 */
package com.bramebex.gridsplus.biz;

/**
 * The office server's reply envelope; code "0" means success.
 */
public class CommonResult {

    private String code;

    public String getCode() {
        return code;
    }
}

package com.example.jumper_health_international.fetalheart.base.bean;

/**
 * The server's envelope: code "200" on success, "A0230" when the token has expired; msg tells
 * what went wrong and data is the answer.
 */
public class BaseResponse<T> {
    public String code;
    public String msg;
    public T data;
}

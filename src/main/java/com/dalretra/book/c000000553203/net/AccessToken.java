package com.dalretra.book.c000000553203.net;

/**
 * 访问令牌：随请求传递，当前服务不颁发令牌
 */
public class AccessToken {
}

/*
 * Holds a response's text, server error message and raw bytes.
 */
package com.brineria.xxyyyft.http;

public class HttpRetData {
    public String content="";   // 返回数据格式
    public String err_msg="";  // 服务器那边返回的错误信息提示
    public byte[] databuffer = null;  //返回数据的数据流
}

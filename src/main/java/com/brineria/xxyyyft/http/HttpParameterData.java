/*
 * Carries one request's parameters: a query-style string of key-value pairs, plus optional fields
 * describing a single file upload. The single-argument constructor is for requests with no file.
 */
package com.brineria.xxyyyft.http;

public class HttpParameterData {
    public String parameterString; // String类型参数或post非文件参数格式: "para1=val1&para2=val2..."
    public String typeofFile;  // <input type=file name="typeofFile">
    public String filename;    // 客户端文件路径
    public String filetext;    // 文件名称
    public String fullname;    // 文件全部文本内容

    public HttpParameterData(String parameterString, String typeofFile, String filename, String filetext,String fullname) {
        this.parameterString = parameterString;
        this.typeofFile = typeofFile;
        this.filename = filename;
        this.filetext = filetext;
        this.fullname = fullname;
    }
    // 只用于非文件类型的参数传入
    public HttpParameterData(String parameterString) {
        // The file fields become empty strings, not null, so string methods can be called on them
        // without a null check.
        this(parameterString,"","","","");
    }
}

package com.dorsavik.web;

/**
 * Use this to store files in the forms. The calling JSP or Servlet should set the data and the content type
 */
public class FilePropertyValue {
    private String ivFileName;
    /**
     * Data and content type start null until the JSP or servlet sets them.
     */
    private byte[] ivData;
    private String ivContentType;

    public FilePropertyValue(String fileName) {
        ivFileName = fileName;
    }

    public byte[] getData() {
        return ivData;
    }

    public void setData(byte[] data) {
        ivData = data;
    }

    public void setFileName(String fileName) {
        ivFileName = fileName;
    }

    public String getFileName() {
        return ivFileName;
    }

    public void setContentType(String contentType) {
        ivContentType = contentType;
    }

    public String getContentType() {
        return ivContentType;
    }
}

/*
 * Builds a multipart/form-data POST body in memory from string parameters and string file
 * contents. addParameter and addFile only record entries in maps; getBytes later assembles the
 * leading boundary, one part per parameter, then one file field named by FILE_FIELD_NAME, joining
 * the pieces with mergeBytes. Exactly one file becomes a plain part, while any other count is
 * wrapped in a nested multipart/mixed section with its own boundary. getBoundary supplies the
 * marker a caller needs for the request's Content-Type header.
 */
package com.dorsavik.expensemap.view;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class used to compile a request into a multipart/form-data POST request.
 */

public class MultipartRequestEncoder {

    private final static String DASHES = "--";
    private final static String CONTENT_TYPE = "Content-type: ";
    private final static String FORM_DATA_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"";
    private final static String ATTACHMENT_CONTENT_DISPOSITION = "Content-Disposition: attachment; filename=\"";
    private final static String QUOTE = "\"";
    private final static String CR = "\r\n";
    /**
     * Both boundaries are static and built from the clock when the class loads, so every instance
     * in the process shares the same markers.
     */
    private final static String BOUNDARY = "Ax" + System.currentTimeMillis() + "Xa";
    private final static String FILE_BOUNDARY = "Bz" + System.currentTimeMillis() + "Zb";
    private final static String FILE_FIELD_NAME = "ffname";
    /**
     * Keyed by name in HashMaps, so a repeated name replaces the earlier entry and parts come out
     * in hash order, not insertion order.
     */
    private Map parameters = new HashMap();
    private Map files = new HashMap();
    private Map fileData = new HashMap();

    /**
     * Add a parameter to the request.
     *
     * @param paramName parameter name.
     * @param paramValue parameter value.
     */
    public void addParameter(String paramName, String paramValue) {
        parameters.put(paramName, paramValue);
    }

    /**
     * Add a file to the request.
     *
     * @param fileName file name.
     * @param mimeType MIME type of file.
     * @param contents file contents.
     */
    public void addFile(String fileName, String mimeType, String contents) {
        files.put(fileName, mimeType);
        // The text is turned into bytes with the platform default charset at the moment it is
        // added.
        fileData.put(fileName, contents.getBytes());
    }

    /**
     * Get mime types of all files in the request.
     *
     * @return Map of mime types.
     */
    public Map getMimeTypes() {
        // Returns the internal map itself, so changes made through it alter the files that
        // getBytes emits.
        return files;
    }

    /**
     * Get the resulting POST body.
     *
     * @return byte array of the multipart request.
     */
    public byte[] getBytes() throws IOException {
        byte[] leadingBoundary = getLeadingBoundary();
        byte[] params = getParameters();
        byte[] fileBytes = getFiles();

        // Order matters: every parameter part ends with a boundary line, so the file part begins
        // directly after the last one.
        return mergeBytes(mergeBytes(leadingBoundary, params), fileBytes);
    }

    /**
     * Returns boundary marker.
     *
     * @return boundary param.
     */
    public String getBoundary() {
        return BOUNDARY;
    }

    /**
     * Returns file data given key as filename.
     *
     * @return file data of specified file.
     */
    public byte[] getFile(String name) {
        return (byte[])fileData.get(name);
    }

    private byte[] getLeadingBoundary() {
        StringBuffer sb = new StringBuffer(DASHES);
        sb.append(BOUNDARY).append(CR);
        return sb.toString().getBytes();
    }

    private byte[] getParameters() {
        StringBuffer sb = new StringBuffer();
        Iterator it = parameters.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();

            sb.append(FORM_DATA_CONTENT_DISPOSITION);
            sb.append(entry.getKey()).append(QUOTE).append(CR);
            sb.append(CR);
            sb.append(entry.getValue()).append(CR);
            // Each part is closed by a boundary line that also opens the next part; for a
            // parameter a with value 1 this emits the disposition line, a blank line, 1, then
            // --BOUNDARY.
            sb.append(DASHES).append(BOUNDARY).append(CR);
        }

        return sb.toString().getBytes();
    }

    private byte[] getFiles() {
        StringBuffer sb = new StringBuffer(FORM_DATA_CONTENT_DISPOSITION);
        sb.append(FILE_FIELD_NAME).append(QUOTE);

        int l = files.size();
        byte[] bytes = null;
        // Only exactly one file takes this branch; zero files fall into the else branch and still
        // produce the multipart/mixed header.
        if (l == 1) {
            // just 1 file.
            String fileName = null;
            String contentType = null;

            for (Iterator it = files.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                fileName = entry.getKey().toString();
                contentType = files.get(fileName).toString();
            }
            sb.append("; filename=").append(QUOTE).append(fileName).append(QUOTE).append(CR);
            sb.append(CONTENT_TYPE).append(contentType).append(CR);
            sb.append(CR);

            byte[] data = (byte[])fileData.get(fileName);

            StringBuffer sb2 = new StringBuffer(CR);
            sb2.append(DASHES).append(BOUNDARY).append(DASHES);

            // The closing --BOUNDARY-- follows the raw file bytes after a line break and ends the
            // whole body.
            bytes = mergeBytes(mergeBytes(sb.toString().getBytes(), data), sb2.toString().getBytes());
        }
        else {
            // attached multiple files.
            sb.append(CR);
            sb.append(CONTENT_TYPE).append("multipart/mixed, boundary=").append(FILE_BOUNDARY).append(CR);
            sb.append(CR);
            // Each attachment chunk below starts with a line break, so this opening inner boundary
            // line is completed by the first chunk.
            sb.append(DASHES).append(FILE_BOUNDARY);

            Iterator it = files.entrySet().iterator();
            byte[][] tmp = new byte[l][];
            int i = 0;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                String fileName = entry.getKey().toString();
                String contentType = files.get(fileName).toString();

                StringBuffer sb2 = new StringBuffer(CR);
                sb2.append(ATTACHMENT_CONTENT_DISPOSITION);
                sb2.append(fileName).append(QUOTE).append(CR);
                sb2.append(CONTENT_TYPE).append(contentType).append(CR);
                sb2.append(CR);
                byte[] data = (byte[])fileData.get(fileName);

                StringBuffer sb3 = new StringBuffer(CR);
                sb3.append(DASHES).append(FILE_BOUNDARY);
                // Every attachment ends with an inner boundary line; the dashes and line break
                // appended after the loop turn the last one into the closing inner boundary.
                bytes = mergeBytes(mergeBytes(sb2.toString().getBytes(), data), sb3.toString().getBytes());
                tmp[i] = bytes;
                i++;
            }
            byte[] tmpBytes = sb.toString().getBytes();
            for (i=0; i<tmp.length; i++) {
                tmpBytes = mergeBytes(tmpBytes, tmp[i]);
            }
            StringBuffer sb2 = new StringBuffer(DASHES);
            sb2.append(CR);
            sb2.append(DASHES).append(BOUNDARY).append(DASHES);
            bytes = mergeBytes(tmpBytes, sb2.toString().getBytes());
        }

        return bytes;
    }

    private byte[] mergeBytes(byte[] b1, byte[] b2) {
        // Copies b1 then b2 into a new array; lengths 3 and 2 give a 5-byte array with b2 starting
        // at index 3.
        byte[] merged = new byte[b1.length + b2.length];

        System.arraycopy(b1, 0, merged, 0, b1.length);
        System.arraycopy(b2, 0, merged, b1.length, b2.length);

        return merged;
    }

    /**
     * Display multipart message as string.
     *
     * @return string representation of request.
     */
    @Override
    public String toString() {
        try {
            // Decodes the body with the default charset, so binary file contents may not print
            // faithfully.
            return new String(getBytes());
        }
        catch (IOException ie) {
            return ie.toString();
        }
    }
}

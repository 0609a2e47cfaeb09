/*
 * As a JAX-RS provider, it turns SpendResult entities into application/xml responses through one
 * shared XStream whose aliases are set once, when the class loads. isWriteable admits SpendResult
 * and its subclasses. writeTo first writes the XML declaration, then XStream's output, and then
 * flushes.
 */
package com.melnenix.viewer.webservice.rest;

import com.melnenix.viewer.webservice.rest.SpendRestWebService.Category;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.DatasetNode;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.ErrorNode;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.Measure;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.SpendNode;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.SpendResult;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.Supplier;
import com.melnenix.viewer.webservice.rest.SpendRestWebService.User;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes the answer of SpendRestWebService (a SpendResult: the spend, or an error) as XML, each node
 * under its class's name in lower case ("spend", "dataset", "supplier", "measure", "error" ...).
 */
@Provider
@Produces("application/xml")
public class SpendResultXmlWriter implements MessageBodyWriter<SpendResult> {

    /**
     * Configured only in the static block below, before any use; after that it only serialises.
     */
    private static final XStream XSTREAM = new XStream();

    static {
        // Each alias swaps the nested class's qualified name for a short element name; classes not
        // aliased here keep XStream's default name.
        XSTREAM.alias("spend", SpendNode.class);
        XSTREAM.alias("error", ErrorNode.class);
        XSTREAM.alias("user", User.class);
        XSTREAM.alias("dataset", DatasetNode.class);
        XSTREAM.alias("supplier", Supplier.class);
        XSTREAM.alias("category", Category.class);
        XSTREAM.alias("measure", Measure.class);
    }

    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return SpendResult.class.isAssignableFrom(type);
    }

    public long getSize(SpendResult result, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the JAX-RS runtime that the length is not known in advance.
        return -1;
    }

    public void writeTo(SpendResult result, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        // An explicit UTF-8 matches the declaration written next; without it, the platform's
        // default charset would encode the text.
        Writer writer = new OutputStreamWriter(entityStream, "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        XSTREAM.toXML(result, writer);
        // Flushing, not closing, pushes the buffered characters out while leaving the stream to
        // the container that owns it.
        writer.flush();
    }
}

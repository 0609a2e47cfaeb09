package com.melnenix.sync.client.servlet;

import com.melnenix.sync.client.config.HttpSyncClientConfigurator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives the data-sync messages of one DTO type: the sync server POSTs each DTO (serialized) to
 * the servlet, which hands it to sync(T). With sender validation on, only the sync servers of the
 * configurator may send. Only the classes of the data-sync messages (MESSAGE_PACKAGE) and the
 * java.lang and java.util types they hold are read. Answers 200 when sync(T) returns, 403 for a
 * refused sender, 400 for a body that holds no object of a known or readable class and 500 when
 * sync(T) fails (a body that is not a T among them).
 *
 * @param <T> the DTO type the servlet receives
 */
public abstract class HttpSyncClientServlet<T> extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final ClassLogger LOGGER = ClassLogger.getInstance(HttpSyncClientServlet.class);

    private static final String MESSAGE_PACKAGE = "com.melnenix.vsm.sync.dto.";

    private transient HttpSyncClientConfigurator configurator;

    private boolean senderValidationEnabled;

    /**
     * Handles one received DTO.
     *
     * @param dto the DTO
     * @throws Exception when the DTO could not be applied
     */
    protected abstract void sync(T dto) throws Exception;

    public void setConfigurator(HttpSyncClientConfigurator configurator) {
        this.configurator = configurator;
    }

    public void setSenderValidationEnabled(boolean senderValidationEnabled) {
        this.senderValidationEnabled = senderValidationEnabled;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (senderValidationEnabled && (configurator == null || !configurator.isSyncServer(request.getRemoteAddr()))) {
            LOGGER.warn("data-sync message from " + request.getRemoteAddr() + " refused: not a sync server");
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        Object message;
        try {
            ObjectInputStream in = new ObjectInputStream(request.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.startsWith(MESSAGE_PACKAGE) && !name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
                        throw new ClassNotFoundException(name + " is not a data-sync message class");
                    }
                    return super.resolveClass(desc);
                }
            };
            try {
                message = in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException e) {
            LOGGER.error("doPost", "unknown data-sync message class", e);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }
        if (message == null) {
            LOGGER.warn("empty data-sync message");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        try {
            @SuppressWarnings("unchecked")
            T dto = (T) message;
            sync(dto);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            LOGGER.error("doPost", "data-sync of " + message + " failed", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}

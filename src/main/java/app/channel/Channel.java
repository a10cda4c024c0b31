/*
 * Declares a channel contract covering lifecycle (start, stop, reset), linking to other channels
 * with a request, writing requests, configuring URI, range, mode and payload, and receiving data
 * or error callbacks.
 */
package app.channel;

import app.net.Packet;
import app.net.Request;
import java.io.IOException;
import java.net.URI;

public interface Channel {

    void attach(Channel channel, Request request);

    void start();

    void stop();

    void reset();

    /**
     * Implementations may throw IOException, which callers must catch or propagate.
     */
    void write(Request request) throws IOException;

    boolean isReady();

    Object getState();

    Packet[] getItems();

    void setMode(int mode);

    void setEnabled(boolean enabled);

    void setItems(Packet[] items);

    void setUri(URI uri);

    URI getUri();

    void detach(Channel channel, Request request);

    void setClosed(boolean closed);

    boolean isActive();

    void setRange(long start, long end);

    void setPayload(Object payload);

    /**
     * Takes the same status, items and data as onData, plus the throwable.
     */
    void onError(int status, Packet[] items, byte[] data, Throwable error);

    void onData(int status, Packet[] items, byte[] data);
}

package app.net;

/**
 * What a Channel is asked to attach, write or detach; the interface passes it through without
 * reading it.
 */
public class Request {
}

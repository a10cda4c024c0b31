package app.net;

/**
 * One item carried by a Channel; the interface passes it through without reading it.
 */
public class Packet {
}

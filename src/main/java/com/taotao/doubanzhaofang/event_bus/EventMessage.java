/*
 * Wraps a single immutable int code for posting as an event.
 */
package com.taotao.doubanzhaofang.event_bus;

/**
 * EventBus message; TableFavorite posts one with code 100 after each write.
 */
public class EventMessage {
    public final int code;

    public EventMessage(int code) {
        this.code = code;
    }
}

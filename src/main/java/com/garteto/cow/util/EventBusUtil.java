/*
 * Thin wrappers over EventBus.getDefault(), so every caller shares the one default bus; a
 * subscriber receives posts only between register and unregister.
 */
package com.garteto.cow.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Register, unregister and post on the default EventBus.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}

/*
 * Hooks Fabric events using reflection alone. register resolves a static event field and a
 * callback interface by name, wraps a CallbackBody in a dynamic proxy for that interface, and
 * hands the proxy to the event's register method. Interface calls reach the body; Object methods
 * are answered by the handler.
 */
package com.obrotor.circletnt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class EventBridge
{
    @FunctionalInterface
    interface CallbackBody
    {
        /**
         * Receives the callback's arguments, or an empty array for a no-argument call; its return
         * value becomes the callback's result.
         */
        Object invoke(Object[] args) throws Throwable;
    }

    private EventBridge()
    {
    }

    // Registers a proxy implementing the named callback interface on a Fabric event field, looked up reflectively.
    static void register(String eventClassName, String eventFieldName, String callbackClassName, CallbackBody body) throws Exception
    {
        ClassLoader loader = EventBridge.class.getClassLoader();
        // Passing true initializes the class, so its static event field is set before getField
        // reads it.
        Class<?> eventClass = Class.forName(eventClassName, true, loader);
        Object event = eventClass.getField(eventFieldName).get(null);
        Class<?> callbackClass = Class.forName(callbackClassName, true, loader);
        InvocationHandler handler = (proxy, method, args) ->
        {
            // Object methods are answered by the proxy itself instead of the callback body
            if (method.getDeclaringClass() == Object.class)
            {
                return switch (method.getName())
                {
                    case "toString" -> "CircleTNT callback for " + callbackClassName;
                    case "hashCode" -> System.identityHashCode(proxy);
                    // Equality is identity: a missing argument compares against null, giving
                    // false.
                    case "equals" -> proxy == (args == null || args.length == 0 ? null : args[0]);
                    default -> null;
                };
            }
            return body.invoke(args == null ? new Object[0] : args);
        };
        Object callback = Proxy.newProxyInstance(loader, new Class<?>[] { callbackClass }, handler);
        Class<?> eventApiClass = Class.forName("net.fabricmc.fabric.api.event.Event", true, loader);
        Method registerMethod = eventApiClass.getMethod("register", Object.class);
        // Lookup failures along the way propagate as checked reflection exceptions.
        registerMethod.invoke(event, callback);
    }
}

/*
 * Single-method callback; EventsManager uses it for server responses and for new booking events.
 */
package com.ralvirex.premium.taxipro.model.entities;

public interface Action<T>
{
    void run(T t);
}

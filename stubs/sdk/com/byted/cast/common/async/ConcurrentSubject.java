/*
 * Stand-in for the screen-cast SDK's thread-safe message subject (vendor SDK, not public): each
 * message posted goes to every observer added, on the poster's thread.
 */
package com.byted.cast.common.async;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConcurrentSubject {
    public interface Observer {
        void onMessage(Object message);
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObserver(Object message) {
        Log.d("ConcurrentSubject", "notify " + message);
        for (Observer observer : observers) {
            observer.onMessage(message);
        }
    }
}

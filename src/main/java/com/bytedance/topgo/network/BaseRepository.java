/*
 * Empty base class that declares no fields or methods for subclasses to inherit.
 */
package com.bytedance.topgo.network;

public class BaseRepository {
}

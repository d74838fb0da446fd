package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback: a() cancelled, b() error, c() success.
 */
public interface g<T> {
    void a();

    void b(i error);

    void c(T result);
}

package ir.tapsell.sdk;

/**
 * Marks a class whose names must survive code shrinking, because apps reach it by name.
 */
public interface NoProguard {
}

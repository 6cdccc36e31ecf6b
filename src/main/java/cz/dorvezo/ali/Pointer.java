package cz.dorvezo.ali;

/**
 * Base of Java objects that stand for an object of the native core.
 */
public class Pointer {
}

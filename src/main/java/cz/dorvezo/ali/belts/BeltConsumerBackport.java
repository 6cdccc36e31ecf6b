/*
 * Declares an empty final class with no members or behavior.
 */
package cz.dorvezo.ali.belts;

final class BeltConsumerBackport {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.prinodor.launcher.Fmod;

public class Fmod {
}

/*
 * Lets a component turn to a given orientation in degrees, with or without animation.
 */
package com.dradedor;

public interface Rotatable {
    public void setOrientation(int degree, boolean animation);
}

package com.qualeza.android.bocheke.customView;

/**
 * Declares no fields or methods, so it carries no state.
 */
public class UIS {//User Interface Status
}

package com.zentevo.operatingmode;

/**
 * A service asked to change to an operating mode it cannot take.
 */
public class OperatingModeException extends Exception {
}

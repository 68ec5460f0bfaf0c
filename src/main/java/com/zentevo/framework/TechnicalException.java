package com.zentevo.framework;

/**
 * A technical failure of a service.
 */
public class TechnicalException extends Exception {
}

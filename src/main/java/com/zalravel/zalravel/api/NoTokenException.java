/*
 * Signals to API callbacks that no authorization token was available.
 */
package com.zalravel.zalravel.api;

public class NoTokenException extends Throwable {
}

package com.zalravel.zalravel.model;

/**
 * Declares no fields or methods.
 */
public class StatusMarker {
}

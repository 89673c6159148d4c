/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.zalravel.zalravel.model;

public class EmptyModel {
}

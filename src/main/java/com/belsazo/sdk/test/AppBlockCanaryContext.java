/*
 * An empty public class with no fields, methods or constructors declared.
 */
package com.belsazo.sdk.test;

public class AppBlockCanaryContext {
}

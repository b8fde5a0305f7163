/*
 * Declares a public class that declares no fields or methods.
 */
package com.sonyericsson.j2.lwm;

public class LwmConnectionStatusProvider {

}

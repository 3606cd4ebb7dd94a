/*
 * Carries one string reply in the public risposta field.
 */
package com.pelmetia.rsl;

public class RslObjResponse {
    public String risposta;
}

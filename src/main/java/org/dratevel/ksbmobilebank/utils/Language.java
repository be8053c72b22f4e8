/*
 * Fixed set of two language constants, EN and KA.
 */
package org.dratevel.ksbmobilebank.utils;

public enum Language {
    EN,
    KA
}

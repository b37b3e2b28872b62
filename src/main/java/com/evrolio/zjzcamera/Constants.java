/*
 * An empty class with no fields or methods, so it adds nothing when used.
 */
package com.evrolio.zjzcamera;

public class Constants {
}

/*
 * Empty class with no fields or methods, it holds no data.
 */
package com.melvoria.kalainayam.Model;

public class NumberVerification {
}

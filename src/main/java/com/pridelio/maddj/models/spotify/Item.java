/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.pridelio.maddj.models.spotify;

public class Item {
}

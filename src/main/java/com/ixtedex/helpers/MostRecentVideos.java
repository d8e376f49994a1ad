/*
 * Declares a public class with no fields or methods of its own.
 */
package com.ixtedex.helpers;

public class MostRecentVideos {
}

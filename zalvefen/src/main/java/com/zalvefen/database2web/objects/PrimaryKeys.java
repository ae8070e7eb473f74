/*
 * A TextArray subtype that adds no members of its own.
 */
package com.zalvefen.database2web.objects;

public class PrimaryKeys extends TextArray {
}

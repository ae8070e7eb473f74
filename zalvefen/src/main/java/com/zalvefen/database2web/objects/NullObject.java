/*
 * A package-private class with no fields or methods.
 */
package com.zalvefen.database2web.objects;

class NullObject {
}

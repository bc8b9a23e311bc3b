/*
 * An empty package-private class with no fields or methods.
 */
package com.lorrarex.doraemon.api.model.response;

class Meta$1 {}

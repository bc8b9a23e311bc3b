/*
 * An empty package-private class with no fields or methods.
 */
package com.lorrarex.doraemon.api.model.request;

class TagListRequest$1 {}

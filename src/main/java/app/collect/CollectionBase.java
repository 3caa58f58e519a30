/*
 * Empty class that inherits d0.b_2 unchanged and that IterablesKt extends.
 */
package app.collect;

public class CollectionBase extends d0.b_2 {}

/*
 * Declares an empty class with no members and no behavior.
 */
package weblogic.coconutx;

public class version {}

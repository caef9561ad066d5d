/*
 * An empty abstract class with no members, state or behaviour.
 */
package androidx.appcompat.widget;

public abstract class Iu4e28u4e28lili_2 {
}

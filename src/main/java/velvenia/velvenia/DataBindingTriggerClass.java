/*
 * Declares an empty public class with no fields or methods.
 */
package velvenia.velvenia;

public class DataBindingTriggerClass {
}

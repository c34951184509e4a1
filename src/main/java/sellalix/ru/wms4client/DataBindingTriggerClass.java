/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package sellalix.ru.wms4client;

public class DataBindingTriggerClass {
}

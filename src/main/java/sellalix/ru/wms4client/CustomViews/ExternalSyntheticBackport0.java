/*
 * Declares an empty final class with no fields or methods.
 */
package sellalix.ru.wms4client.CustomViews;

public final class ExternalSyntheticBackport0 {
}

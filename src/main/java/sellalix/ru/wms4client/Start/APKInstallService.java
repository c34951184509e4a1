/*
 * Declares an empty public class in this package, with no fields, methods or behavior.
 */
package sellalix.ru.wms4client.Start;

public class APKInstallService {}

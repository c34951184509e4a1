/*
 * Empty final class in the settings package, with no members.
 */
package sellalix.ru.wms4client.Settings;

public final class AudioFileUtils$$ExternalSyntheticBackport0 {
}

/*
 * Static holder for the initialisation mode, shared by the whole process and 0 until assigned.
 */
package downloader.handler;

public final class TbsConfig {
    // 0: this process initialises the core (and continues an unfinished install)
    public static int initMode;
}

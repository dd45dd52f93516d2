package carsten.risingworld.abm;

/**
 * English texts of the plugin, those of the base bundle. With its own class the English bundle has
 * the locale "en", so help files are named help_en.txt and English players never fall back to the
 * server's default locale.
 */
public class ABMResourceBundle_en extends ABMResourceBundle
{
}

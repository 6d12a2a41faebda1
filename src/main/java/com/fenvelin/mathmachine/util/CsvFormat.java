/*
 * Holds the CsvReader parser's settings: comma separator, double quote and backslash escape, with
 * strictQuotes off and trimWhitespace on. It also holds the state the parser carries from line to
 * line.
 */
package com.fenvelin.mathmachine.util;

final class CsvFormat
{
    final char separator;
    final char quote;
    final char escape;
    boolean fieldHasContent = false;
    final boolean strictQuotes;
    final boolean trimWhitespace;
    /**
     * Non-null while a quoted field runs past a line end; readNext keeps reading lines until it is
     * cleared.
     */
    String pendingText;

    public CsvFormat()
    {
        this(',', '"', '\\');
    }

    private CsvFormat(char separator, char quotechar, char escape)
    {
        if (charsMatch(separator, quotechar) || charsMatch(separator, escape) || charsMatch(quotechar, escape))
        {
            throw new UnsupportedOperationException("The separator, quote, and escape characters must be different!");
        }

        // these field types will ALWAYS be instantiated
        this.separator = separator;
        this.quote = quotechar;
        this.escape = escape;

        // these fields have default values.
        this.strictQuotes = false;
        this.trimWhitespace = true;
    }

    private static boolean charsMatch(char a, char b)
    {
        // A zero character matches nothing, so it never trips the distinctness check.
        return a != 0 && (a == b);
    }

    static boolean isBlank(CharSequence self)
    {
        for (int i = 0; i < self.length(); i++)
        {
            if (!Character.isWhitespace(self.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }
}

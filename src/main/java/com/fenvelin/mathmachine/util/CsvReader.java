/*
 * Splits character input into CSV records of string fields, read one line at a time through a
 * BufferedReader. readNext runs parseLine on each line and joins the tokens while
 * CsvFormat.pendingText shows that a quoted field is still open, so one record can span several
 * lines. Field state lives in the shared CsvFormat, so calls must run in order on one reader.
 */
package com.fenvelin.mathmachine.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader implements Closeable
{
    private final BufferedReader reader;
    private boolean hasMore = true;
    private final CsvFormat format;
    /**
     * The constructor sets 0, so the header skip reads nothing, and skippedHeader limits that skip
     * to the first call.
     */
    private final int headerLines;
    private boolean skippedHeader;

    public CsvReader(Reader reader)
    {
        this.reader = new BufferedReader(reader);
        this.format = new CsvFormat();
        this.headerLines = 0;
    }

    // Reads one record, following continuation lines while a quoted field is still open
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public final String[] readNext() throws IOException
    {
        // Stays null until a line yields tokens, so input that has already ended returns null.
        String[] allElements = null;

        do
        {
            if (!skippedHeader)
            {
                for (int i = 0; i < headerLines; i++)
                {
                    reader.readLine(); // skip header lines
                }
                skippedHeader = true;
            }

            String nextLine = reader.readLine();

            if (nextLine == null)
            {
                // Once input ends, hasMore stays false. A quoted field still open is flushed as the
                // last token below, and every later call returns null at once.
                hasMore = false;
            }
            if (!hasMore && format.pendingText == null)
            {
                return allElements;
            }

            // At end of input with a field still open, parseLine returns only that pending text,
            // ending in its line break, as one token.
            String[] nextLineAsTokens = parseLine(nextLine);

            // A line that opens a quote at its very start and never closes it yields no tokens,
            // because its text waits in pendingText.
            if (nextLineAsTokens.length > 0)
            {
                if (allElements == null)
                {
                    allElements = nextLineAsTokens;
                }
                else
                {
                    // For the lines a,"b and c",d the first pass yields ["a"] and leaves "b plus a
                    // line break pending. The second line resumes that field, so the record
                    // becomes ["a", "b\nc", "d"].
                    String[] combined = new String[allElements.length + nextLineAsTokens.length];
                    System.arraycopy(allElements, 0, combined, 0, allElements.length);
                    System.arraycopy(nextLineAsTokens, 0, combined, allElements.length, nextLineAsTokens.length);
                    allElements = combined;
                }
            }
        }
        while (format.pendingText != null);

        return allElements;
    }

    private String[] parseLine(String nextLine)
    {
        return parseLine(nextLine, this.format);
    }

    @SuppressWarnings("StringConcatenationInLoop")
    private static String[] parseLine(String nextLine, CsvFormat format)
    {
        // Only the end-of-input path in readNext passes null, and it does so only when text is
        // pending.
        if (nextLine == null)
        {
            if (format.pendingText != null)
            {
                String pending = format.pendingText;
                format.pendingText = null;
                return new String[]{pending};
            }
            return null;
        }

        int ptr = 0;
        List<String> tokensOnThisLine = new ArrayList<>();
        StringBuilder sb = new StringBuilder(128);
        boolean inQuotes = false;

        // A field left open on the previous line resumes here, already ending in its line break
        // and still inside quotes.
        if (format.pendingText != null)
        {
            sb.append(format.pendingText);
            format.pendingText = null;
            inQuotes = true;
        }

        for (; ptr < nextLine.length(); ptr++)
        {
            char currentCharacter = nextLine.charAt(ptr);
            if (currentCharacter == format.escape)
            {
                // An escape counts only before a quote or another escape, and only inside quotes
                // or a started field. Otherwise it is dropped, so a\x reads as ax.
                boolean isEscapedEscape = inQuotes || format.fieldHasContent; // we are in quotes, therefore there can be escaped quotes in here.
                if (isEscapedEscape && nextLine.length() > (ptr + 1) && (nextLine.charAt(ptr + 1) == format.quote || nextLine.charAt(ptr + 1) == format.escape))
                {
                    ptr++;
                    sb.append(nextLine.charAt(ptr));
                }
            }
            else if (currentCharacter == format.quote)
            {
                // Two quotes in a row inside quotes or a started field give one literal quote, so
                // "a""b" reads as a"b.
                boolean isEscapedQuote = (inQuotes || format.fieldHasContent) && (nextLine.length() > (ptr + 1) && nextLine.charAt(ptr + 1) == format.quote);
                if (isEscapedQuote)
                {
                    sb.append(nextLine.charAt(ptr + 1));
                    ptr++;
                }
                else
                {
                    // the tricky case of an embedded quote in the middle: a,bc"d"ef,g
                    if (!format.strictQuotes && ptr > 2 && (nextLine.charAt(ptr - 1) != format.separator) && (nextLine.length() > (ptr + 1) && nextLine.charAt(ptr + 1) != format.separator))
                    {
                        if (format.trimWhitespace && sb.length() > 0 && CsvFormat.isBlank(sb))
                        {
                            sb.setLength(0);
                        }
                        else
                        {
                            sb.append(currentCharacter);
                        }
                    }
                    inQuotes = (!inQuotes);
                }
                format.fieldHasContent = !format.fieldHasContent;
            }
            else if (currentCharacter == format.separator && !inQuotes)
            {
                tokensOnThisLine.add(sb.toString());
                sb.setLength(0); // start work on next token
                format.fieldHasContent = false;
            }
            else
            {
                // strictQuotes is false, so every other character joins the field.
                if (!format.strictQuotes || inQuotes)
                {
                    sb.append(currentCharacter);
                    format.fieldHasContent = true;
                }
            }
        }

        // readLine strips line breaks, so one is restored before the open field is saved in
        // pendingText for the next line.
        if (inQuotes)
        {
            sb.append("\n");
            format.pendingText = sb.toString();
            sb = null; // this partial content is not to be added to field list yet
        }

        if (sb != null)
        {
            tokensOnThisLine.add(sb.toString());
        }

        return tokensOnThisLine.toArray(new String[tokensOnThisLine.size()]);
    }

    @Override
    public final void close() throws IOException
    {
        reader.close();
    }
}

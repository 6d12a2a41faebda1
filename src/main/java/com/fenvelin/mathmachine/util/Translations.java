package com.fenvelin.mathmachine.util;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the first CSV record of a file into languages, dropping its first field, the key column.
 */
public final class Translations
{
    public String language;
    public final FileHandle file;
    public final Map<String, String> strings = new HashMap<>();
    public List<String> languages = new ArrayList<>();

    /**
     * Any read or parse failure is rethrown as a RuntimeException. An empty file leaves languages
     * empty.
     */
    public Translations(FileHandle file)
    {
        this.language = null;
        this.file = file;

        CsvReader reader = null;
        try
        {
            try
            {
                reader = new CsvReader(file.reader());
                String[] header = reader.readNext();
                if (header != null)
                {
                    // readNext never returns an empty array, so index 1 is in range. For example,
                    // ["en","a","b"] gives a fixed-size list ["a","b"].
                    languages = Arrays.asList(Arrays.copyOfRange(header, 1, header.length));
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    // Close errors are swallowed so they cannot mask an exception from reading.
                    reader.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Missing keys come back wrapped in tildes, e.g. "title" gives "~title~".
     */
    public final String translate(String key)
    {
        if (this.strings.containsKey(key))
        {
            return this.strings.get(key);
        }
        else
        {
            return "~" + key + "~";
        }
    }
}

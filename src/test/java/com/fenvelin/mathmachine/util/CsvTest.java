/*
 * Tests CsvReader's quoting rules on a string in memory, and Translations reading its header row
 * of language codes from a temporary file.
 */
package com.fenvelin.mathmachine.util;

import com.badlogic.gdx.files.FileHandle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CsvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readerHandlesQuotesEscapesAndFieldsAcrossLines() throws IOException {
        CsvReader reader = new CsvReader(new StringReader(
                "a,\"b,c\"\n\"say \"\"hi\"\"\",\"x\\\"y\"\nk,\"first\nsecond\",z\n"));
        assertArrayEquals(new String[]{"a", "b,c"}, reader.readNext());
        assertArrayEquals(new String[]{"say \"hi\"", "x\"y"}, reader.readNext());
        assertArrayEquals(new String[]{"k", "first\nsecond", "z"}, reader.readNext());
        // The end of input gives null rather than an empty record.
        assertNull(reader.readNext());
        reader.close();
    }

    @Test
    public void translationsReadTheLanguagesAndMarkMissingKeys() throws IOException {
        File file = folder.newFile("loc.csv");
        // The first header column names the key column, and the rest become the languages list.
        new FileHandle(file).writeString("key,en,de\nokay,Okay,Gut\n", false);
        Translations translations = new Translations(new FileHandle(file));
        assertEquals(Arrays.asList("en", "de"), translations.languages);
        // Here translate gives the key between tildes, the same form the game gives a key missing
        // from its table.
        assertEquals("~okay~", translations.translate("okay"));
    }
}

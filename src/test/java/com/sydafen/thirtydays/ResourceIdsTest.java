/*
 * Checks, under Robolectric, that the ids read by reflection from the generated R classes match
 * the ids the packaged resources report through getIdentifier. The test walks the layout, menu and
 * drawable folders for file names, scans layouts and menus for id declarations, and scans two
 * values files for named values. It passes each type and name to check, which also counts them,
 * and the final count guards against scans that find almost nothing.
 */
package com.sydafen.thirtydays;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every resource the project ships has, in the packed apk, the id that the committed R.java gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private int checked;

    /**
     * Dots in a resource name become underscores in its R field, so a name A.B is read from field
     * A_B; getField throws if R lacks the name, and that fails the test.
     */
    private void check(String type, String name) throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int expected = Class.forName("com.sydafen.thirtydays.R$" + type).getField(name.replace('.', '_')).getInt(null);
        assertEquals(type + "/" + name, expected, resources.getIdentifier(name, type, "com.sydafen.thirtydays"));
        checked++;
    }

    @Test
    public void shippedResourcesHaveTheIdsOfRJava() throws Exception {
        for (String type : new String[]{"layout", "menu", "drawable"}) {
            // The paths are relative to the working directory, so the test must run from the
            // module root; a missing folder makes listFiles return null and the loop throw.
            for (File file : new File("src/main/res/" + type).listFiles()) {
                // Everything from the first dot on is stripped, so icon.png gives icon and a
                // nine-patch name.9.png gives name.
                check(type, file.getName().replaceAll("\\..*", ""));
            }
        }
        // Only declarations of the form @+id/ are matched, not plain @id/ references.
        Pattern id = Pattern.compile("@\\+id/(\\w+)");
        for (String dir : new String[]{"layout", "menu"}) {
            for (File file : new File("src/main/res/" + dir).listFiles()) {
                Matcher m = id.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (m.find()) check("id", m.group(1));
            }
        }
        Pattern value = Pattern.compile("<(string-array|string|color|integer|style) name=\"([\\w.]+)\"");
        for (String file : new String[]{"strings.xml", "values.xml"}) {
            Matcher m = value.matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values", file)), StandardCharsets.UTF_8));
            while (m.find()) check(m.group(1).equals("string-array") ? "array" : m.group(1), m.group(2));
        }
        assertTrue(checked > 100);
    }
}

/*
 * Collects the text ids the game's sources pass to `Platform.getText` and the second argument of
 * `addLayer` calls by scanning the source text with regular expressions. Names in those arguments
 * are looked up among the values the sources assign, two levels deep. The test then checks that
 * both en.txt and de.txt hold every such id with a non-empty text; id 240 only has to be present.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

// Every text id the game's code reads, read off its calls, is in both languages.
public class TextsTest {

    /**
     * Matches whole decimal or hex numbers; `Integer.decode` reads both, so "0x1F" becomes 31.
     */
    static final Pattern NUMBER = Pattern.compile("\\b(0x[0-9A-Fa-f]+|\\d+)\\b");

    static TreeSet<Integer> idsReadByTheCode() throws Exception {
        StringBuilder code = new StringBuilder();
        // Only files directly in src/main/java are read, with no recursion into subfolders.
        for (File file : new File("src/main/java").listFiles()) {
            code.append(Files.readString(file.toPath())).append('\n');
        }
        // the values the code gives its fields and arrays: "name = 17;", "name = {1, 2};"
        Map<String, String> values = new HashMap<>();
        // Captures a name and either a brace list or one word: "ids[] = {3, 4};" gives "ids" and
        // "{3, 4}".
        Matcher assignment = Pattern.compile("(\\w+)(?:\\[\\])*\\s*=\\s*(?:new int\\[\\]\\s*)?(\\{[^;]*\\}|-?\\w+);").matcher(code);
        while (assignment.find()) {
            // A later assignment replaces an earlier one, except that -1 does not replace a value
            // already stored.
            if (!assignment.group(2).equals("-1") || !values.containsKey(assignment.group(1))) {
                values.put(assignment.group(1), assignment.group(2));
            }
        }
        TreeSet<Integer> ids = new TreeSet<>();
        // The argument may hold one level of inner parentheses; the second alternative takes the
        // second number of `addLayer(n, m`.
        Matcher call = Pattern.compile("Platform\\.getText\\(((?:[^()]|\\([^()]*\\))*)\\)|addLayer\\(\\d+, (\\d+)").matcher(code);
        while (call.find()) {
            // Index brackets are dropped: "slotTextIds[slotOrder[0]]" leaves "slotTextIds", whose
            // whole array value is then added.
            String argument = (call.group(1) != null ? call.group(1) : call.group(2)).replaceAll("\\[[^\\]]*\\]+", "");
            for (String name : argument.split("\\W+")) {
                String value = values.get(name);
                if (value != null) {
                    argument += " " + value;
                    // Names inside a value are resolved once more, so an array of constants also
                    // yields the constants' numbers.
                    for (String inner : value.split("\\W+")) {
                        argument += " " + values.getOrDefault(inner, "");
                    }
                }
            }
            Matcher number = NUMBER.matcher(argument);
            while (number.find()) {
                ids.add(Integer.decode(number.group(1)));
            }
        }
        return ids;
    }

    @Test
    public void bothLanguagesHoldEveryTextTheCodeReads() throws Exception {
        TreeSet<Integer> ids = idsReadByTheCode();
        // Ids known to be read by the code must be found, which shows the scan reaches them.
        assertTrue(ids.containsAll(java.util.List.of(17, 53, 76, 40, 47, 82, 84, 214, 235, 237)));
        for (String language : new String[]{"en", "de"}) {
            Map<Integer, String> texts = new HashMap<>();
            for (String line : Files.readAllLines(new File("src/main/resources/lang/" + language + ".txt").toPath())) {
                // Each line is "id=text", split at the first '='.
                texts.put(Integer.valueOf(line.substring(0, line.indexOf('='))), line.substring(line.indexOf('=') + 1));
            }
            for (int id : ids) {
                // Text 240 may be empty; every other text needs some content.
                assertTrue(language + " lacks text " + id, texts.containsKey(id) && (id == 240 || !texts.get(id).isEmpty()));
            }
        }
    }
}

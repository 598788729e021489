/*
 * Checks that values a script writes through storage can be read by a later script and are
 * mirrored into the default shared preferences. One script writes every supported kind, a key it
 * then removes, and a value in a separate named store. A second script reads them back, joined by
 * |, into one console line, and the test then reads the preferences directly. setUp starts the
 * app, and tearDown stops scripts and clears the Project.
 */
package top.ralravex.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import top.ralravex.script.AppTestRunner;
import top.ralravex.script.project.Project;

/** storage: values a script keeps, read back by the next run. */
@RunWith(AppTestRunner.class)
public class StorageTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = ScriptRun.startApp();
    }

    @After
    public void tearDown() {
        ScriptRun.stopAll();
        Project.clear();
    }

    @Test
    public void valuesOutliveTheScriptThatStoredThem() throws Exception {
        ScriptRun.run(main, "put.js", "storage.put('name', 'ann'); storage.putInteger('count', 5); storage.putBoolean('on', true);"
                + "storage.putDouble('rate', 1.5); storage.putObj('cfg', {a: 1, b: [2]}); storage.putArray('tags', [1, 2.5, 'x', 1]);"
                + "storage.put('gone', 'y'); storage.remove('gone');"
                + "storage.create('other').put('name', 'bob');");
        ScriptRun.run(main, "get.js", "console.log('read ' + [storage.get('name'), storage.getInteger('count'), storage.getBoolean('on'), storage.getDouble('rate'),"
                + "JSON.stringify(storage.getObj('cfg')), JSON.stringify(storage.getArray('tags')), storage.contains('gone'), storage.getString('none') === '',"
                + "storage.create('other').get('name')].join('|'));");
        String out = ScriptRun.console();
        // In the expected line the array comes back as strings with the second 1 dropped, so [1,
        // 2.5, 'x', 1] reads as ["1","2.5","x"]. The removed key reports false, getString of a
        // missing key gives an empty string, and the store named other keeps its own name value
        // apart from the default store.
        assertTrue(out, out.contains("read ann|5|true|1.5|{\"a\":1,\"b\":[2]}|[\"1\",\"2.5\",\"x\"]|false|true|bob"));
        // The default store is mirrored into the preferences the settings forms use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("ann", prefs.getString("name", null));
        assertEquals(5, prefs.getInt("count", 0));
        // The removal must also clear the mirrored preference, not only the script's store.
        assertTrue(!prefs.contains("gone"));
    }
}

/*
 * Gson TypeToken that captures Set<String>, so JSON can be read back as a set of strings.
 */
package top.ralravex.script.func;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

import top.ralravex.script.js.Storage;

class Storage$2 extends TypeToken<Set<String>> {
    Storage storage;
}

/*
 * Declares a public class with no fields, constructors or methods.
 */
package top.ralravex.script.js;

public class Ui {
}

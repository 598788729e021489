/*
 * Wraps a single immutable int code behind the CodeSource interface.
 */
package code;

public final class CodeHolder implements CodeSource {
  public final int code;

  public CodeHolder(int code) {
    this.code = code;
  }
}

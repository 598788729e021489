/*
 * Provider that resolves exactly one name, CLIPBOARD.
 */
package app.resolver;

public final class ClipboardNames implements NameProvider {
  @Override
  public String[] getResolvableNames() {
    return new String[]{"CLIPBOARD"};
  }
}

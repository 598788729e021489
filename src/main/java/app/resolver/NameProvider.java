/*
 * Contract for any object that lists the names it can resolve.
 */
package app.resolver;

public interface NameProvider {

	public abstract String[] getResolvableNames();
}

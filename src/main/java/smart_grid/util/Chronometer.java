/*
 * An empty class that declares no fields, constructors or methods.
 */
package smart_grid.util;

public class Chronometer {
}

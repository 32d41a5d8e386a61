/*
 * Abstract class offering a static method that returns immediately without any effect.
 */
package app.stub;

public abstract class StubHelper {

  public static void noOp() {}

}

/*
 * Single, eagerly created instance holding one string, initially empty, that any caller reaching
 * instance() can read or replace.
 */
package singleton;

public class SharedValue
{
  private String value = "";
  private static SharedValue INSTANCE = new SharedValue();

  public static SharedValue instance()
  {
    return INSTANCE;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

}

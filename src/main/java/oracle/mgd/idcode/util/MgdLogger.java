/*
 * Keeps one process-wide logging level as an int from 0 (off) to 7 (all), with named constants, a
 * getter and setter, and private conversions between level numbers and level names.
 */
package oracle.mgd.idcode.util;

public class MgdLogger
{
  /**
   * Levels are ordered so a larger number means more detail.
   */
  public static final int LEVEL_OFF = 0;

  public static final int LEVEL_SEVERE = 1;

  public static final int LEVEL_WARNING = 2;

  public static final int LEVEL_INFO = 3;

  public static final int LEVEL_FINE = 4;

  public static final int LEVEL_FINER = 5;

  public static final int LEVEL_FINEST = 6;

  public static final int LEVEL_ALL = 7;

  public static synchronized MgdLogger getMgdLogger(String name)
  {
    return null;
  }

  public static synchronized MgdLogger getMgdLogger(String name,
                                                    String resourceBundleName)
  {
    return null;
  }

  /**
   * Static, so every caller shares one level; it starts at 0.
   */
  private static int loggingLevel = LEVEL_OFF;

  public static int getLoggingLevel()
  {
    return loggingLevel;
  }

  /**
   * Stores the value as given, with no range check.
   */
  public static void setLoggingLevel(int logLevel)
  {
    loggingLevel = logLevel;
  }

  /**
   * Any number outside 0 to 7 falls through the switch to "OFF"; for example, 9 gives "OFF".
   */
  private static String getLevelInString(int pLogLevel)
  {
    switch (pLogLevel)
    {
      case LEVEL_OFF:
        return "OFF";
      case LEVEL_SEVERE:
        return "SEVERE";
      case LEVEL_WARNING:
        return "WARNING";
      case LEVEL_INFO:
        return "INFO";
      case LEVEL_FINE:
        return "FINE";
      case LEVEL_FINER:
        return "FINER";
      case LEVEL_FINEST:
        return "FINEST";
      case LEVEL_ALL:
        return "ALL";
    }
    return "OFF";
  }

  /**
   * Names match ignoring case, so "finer" gives 5; null or an unknown name gives 0.
   */
  private static int getLevelInNumber(String pLogLevel)
  {
    if ("ALL".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_ALL;
    }
    if ("FINE".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_FINE;
    }
    if ("FINER".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_FINER;
    }
    if ("FINEST".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_FINEST;
    }
    if ("INFO".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_INFO;
    }
    if ("OFF".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_OFF;
    }
    if ("SEVERE".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_SEVERE;
    }
    if ("WARNING".equalsIgnoreCase(pLogLevel))
    {
      return LEVEL_WARNING;
    }
    return LEVEL_OFF;
  }
}
